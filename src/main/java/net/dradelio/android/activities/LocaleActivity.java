package net.dradelio.android.activities;

import com.a.a.c_2;
import com.a.a.b.a_2;

import java.util.Locale;

import net.dradelio.android.fragments.LanguageSpinnerFragment;

public class LocaleActivity extends BaseActivity implements LanguageSpinnerFragment.OnLanguageChangedListener {

    @Override
    public void onLanguageChanged(String code) {

        Locale locale = new Locale(code);
        c_2.a(locale);
        a_2.a(this, false);

    }

}
