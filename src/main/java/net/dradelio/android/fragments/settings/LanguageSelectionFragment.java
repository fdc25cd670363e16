/*
 * Lists languages from two parallel string-array resources, display names and locale codes, paired
 * by index, each row with a flag, the name and a radio button that is checked for the stored
 * locale. Tapping a row for a different language saves its code in preferences, applies it through
 * LocaleChanger and recreates the activity so the screen reloads in the new locale. The ListView
 * field is filled by ButterKnife in onCreateView, and the adapter is only installed when both
 * arrays have the same length.
 */
package net.dradelio.android.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.utils.Preferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

public class LanguageSelectionFragment extends Fragment {

    public static final String TAG = LanguageSelectionFragment.class.getSimpleName();

    /**
     * Maps a locale code to its flag drawable. Every code in language_values needs an entry,
     * because getView unboxes the lookup result and a missing code gives a null Integer and a
     * NullPointerException.
     */
    public static final Map<String, Integer> FLAG_RESOURCES;

    static {
        FLAG_RESOURCES = new HashMap<>();
        FLAG_RESOURCES.put("en", R.drawable.flag_en);
        FLAG_RESOURCES.put("lt", R.drawable.flag_lt);
        FLAG_RESOURCES.put("ru", R.drawable.flag_ru);
        FLAG_RESOURCES.put("fr", R.drawable.flag_fr);
    }

    @BindView(R.id.language_list)
    ListView list;

    private BaseAdapter adapter;
    private String[] languageNames;
    private String[] languageCodes;
    private Preferences preferences;
    private String currentLanguage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_language_selection, container, false);
        ButterKnife.bind(this, view);

        // The stored locale is read once here, so every row compares against this snapshot until
        // the view is created again.
        preferences = ((BaseActivity) getActivity()).getSettings();
        currentLanguage = preferences.getLocale();
        languageNames = getResources().getStringArray(R.array.language_names);
        languageCodes = getResources().getStringArray(R.array.language_values);

        // Names and codes are read pairwise by index, so a length mismatch would misalign them. In
        // that case it only logs, and the list is left without an adapter and shows no rows.
        if (languageNames.length != languageCodes.length) {
            Log.e(TAG, "onCreate: Languages names and values array sizes not matching");
        } else {
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return languageCodes.length;
                }

                @Override
                public Object getItem(final int position) {
                    return languageCodes[position];
                }

                @Override
                public long getItemId(final int position) {
                    return position;
                }

                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    // A recycled row is reused as is; the flag, text, checked state and listener
                    // are all set again below, so nothing from its earlier position survives.
                    final View view = convertView == null ? ViewGroup.inflate(getActivity(), R.layout.item_language, null) : convertView;

                    final ImageView flagView = (ImageView) view.findViewById(R.id.language_flag);
                    // For example, a row whose code is "lt" shows R.drawable.flag_lt.
                    flagView.setImageResource(FLAG_RESOURCES.get(languageCodes[position]));

                    final TextView nameView = (TextView) view.findViewById(R.id.language_name);
                    nameView.setText(languageNames[position]);

                    final RadioButton radioButton = (RadioButton) view.findViewById(R.id.language_radio);
                    radioButton.setChecked(currentLanguage.equals(languageCodes[position]));

                    // The listener captures this row's position, so it is rebuilt on every bind to
                    // match the language now shown in a reused row.
                    final View.OnClickListener listener = new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Tapping the language that is already current does nothing: no
                            // preference write and no recreation.
                            if (!currentLanguage.equals(languageCodes[position])) {
                                // The code is saved before the locale is applied and the activity
                                // recreated, so the recreated screen reads the new value when it
                                // starts again.
                                preferences.setLocale(languageCodes[position]);

                                com.franmontiel.localechanger.LocaleChanger.setLocale(new Locale(languageCodes[position]));
                                com.franmontiel.localechanger.utils.ActivityRecreationHelper.recreate(getActivity(), true);

                            }
                        }
                    };

                    // The radio button and the whole row share one listener, so tapping either
                    // triggers the same change.
                    radioButton.setOnClickListener(listener);
                    view.setOnClickListener(listener);

                    return view;
                }
            };

            list.setAdapter(adapter);
        }

        return view;
    }

}
