/*
 * Applies a language picked in LanguageSpinnerFragment: it builds a Locale from the code, stores
 * it with LocaleChanger, then recreates the activity so attachBaseContext picks it up.
 */
package net.dradelio.android.activities;

import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;

import java.util.Locale;

import net.dradelio.android.fragments.LanguageSpinnerFragment;

public class LocaleActivity extends BaseActivity implements LanguageSpinnerFragment.OnLanguageChangedListener {

    @Override
    public void onLanguageChanged(String code) {

        Locale locale = new Locale(code);
        LocaleChanger.setLocale(locale);
        ActivityRecreationHelper.recreate(this, false);

    }

}
