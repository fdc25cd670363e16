/*
 * A setup step that asks for a password twice. Once it has at least four characters and both
 * entries match, it stores the password in the application's Preferences and moves to the next
 * step. Each failed check puts an error on the offending field and focuses it.
 */
package net.dradelio.android.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daldatro.android.utils.Preferences;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;

public class SetupPasswordFragment extends BaseSetupFragment {
    @BindView(R.id.cp)
    EditText editPassword;

    @BindView(R.id.cq)
    EditText editPasswordConfirm;

    private Preferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bi, container, false);
        ButterKnife.bind(this, root);
        // Preferences is obtained when the view is created, so it is set before any click can
        // reach onClick.
        preferences = ((QHDApplication) getActivity().getApplication()).getSettings();

        return root;
    }

    @OnClick(R.id.b3)
    public void onClick() {
        // Checks run in order, so only one error shows at a time: "123" fails the length check,
        // while "1234" against "1243" passes it and fails the match.
        if (editPassword.getText().length() < 4) {
            editPassword.setError(getString(R.string.h3));
            editPassword.requestFocus();
        } else if (!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString())) {
            editPasswordConfirm.setError(getString(R.string.h2));
            editPasswordConfirm.requestFocus();
        } else {
            // The text is passed to setPassword exactly as typed.
            preferences.setPassword(editPassword.getText().toString());
            nextStep();
        }
    }
}
