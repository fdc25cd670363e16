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
    @BindView
    EditText editPassword;

    @BindView
    EditText editPassword2;

    private Preferences preferences;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bi, container, false);
        ButterKnife.a(this, root);
        preferences = ((QHDApplication) m().getApplication()).getSettings();

        return root;
    }

    @OnClick
    public void onClick() {
        if (editPassword.getText().length() < 4) {
            editPassword.setError(a(R.string.h3));
            editPassword.requestFocus();
        } else if (!editPassword.getText().toString().equals(editPassword2.getText().toString())) {
            editPassword2.setError(a(R.string.h2));
            editPassword2.requestFocus();
        } else {
            preferences.setPassword(editPassword.getText().toString());
            nextStep();
        }
    }
}
