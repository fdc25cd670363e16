/*
 * A setup step that inflates its layout and, when the b3 button is clicked, advances through
 * BaseSetupFragment's nextStep.
 */
package net.dradelio.android.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import net.dradelio.android.R;

public class SetupInitFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bh, container, false);
        ButterKnife.bind(this, root);

        return root;
    }

    @OnClick(R.id.b3)
    public void onClick() {
        nextStep();
    }
}
