/*
 * Shows the app's languages in a spinner, each row with a name and a flag, and saves and reports a
 * change of language. Names and codes come from two resource arrays read in onViewCreated and are
 * matched by position; the adapter shows the names and looks up each flag by the code at the same
 * position. Picking a row stores the new locale in the activity's Preferences and calls the host's
 * OnLanguageChangedListener, while onResume moves the spinner to the saved locale.
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.daldatro.android.utils.Preferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.fragments.settings.LanguageSelectionFragment;

/**
 * Select language
 * Contains:
 * - Language name
 * - Language flag
 * <p>
 * Select - triggers onLanguageChanged listener
 */
public class LanguageSpinnerFragment extends Fragment {
    public interface OnLanguageChangedListener {
        void onLanguageChanged(String language);
    }

    private static final String TAG = LanguageSelectionFragment.class.getSimpleName();
    /**
     * Maps language codes, as they appear in the values array, to the flag drawables the adapter
     * puts beside each name.
     */
    public static final Map<String, Integer> flagResources = new HashMap<String, Integer>();

    static {
        flagResources.put("en", R.drawable.cj);
        flagResources.put("lt", R.drawable.cl);
        flagResources.put("ru", R.drawable.cm);
        flagResources.put("fr", R.drawable.ck);
    }

    private String[] languageValues;
    private String[] languageNames;
    private OnLanguageChangedListener languageListener;
    private Preferences languageSettings;
    private Spinner spinner;

    /**
     * ArrayAdapter supplies the text, and this subclass adds the flag image found by imageId in
     * each row. The closed spinner (getView) and its dropdown (getDropDownView) build rows
     * separately, so both set the flag.
     */
    private class LanguageAdapter extends ArrayAdapter<String> {
        private final int imageId;

        public LanguageAdapter(Context context, int resource, int textViewResourceId, int imageId, String[] strings) {
            super(context, resource, textViewResourceId, strings);
            this.imageId = imageId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the dropdown view in Spinner
            View v = super.getDropDownView(position, convertView, parent);
            ImageView image = v.findViewById(imageId);
            // A row layout without the image view just shows the name.
            if (image != null) image.setImageResource(flagResources.get(languageValues[position]));
            return v;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageView image = v.findViewById(imageId);
            if (image != null) image.setImageResource(flagResources.get(languageValues[position]));
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b4, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnLanguageChangedListener) {
            languageListener = (OnLanguageChangedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLanguageChangedListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is cast to BaseActivity to reach its Preferences, which hold the saved
        // locale.
        languageSettings = ((BaseActivity) getActivity()).getSettings();
        languageNames = getResources().getStringArray(R.array.e);
        languageValues = getResources().getStringArray(R.array.f);
        spinner = view.findViewById(R.id.eq);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener acts only on a real change. Selecting the locale that is already
                // saved, as onResume does, neither saves nor notifies.
                String current_language = languageSettings.getLocale();
                String new_language = languageValues[position];

                if (!current_language.equals(new_language) && languageListener != null) {
                    languageSettings.setLocale(new_language);
                    languageListener.onLanguageChanged(new_language);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Names and codes pair by index, so when their lengths differ the spinner is hidden
        // instead of filled.
        if (languageNames.length != languageValues.length) {
            Log.e(TAG, "onCreate: Languages names and values array sizes not matching");
            spinner.setVisibility(View.GONE);
        } else {
            // The constructor receives the row layout, its text view id and its flag image id, in
            // that order.
            LanguageAdapter dataAdapter = new LanguageAdapter(getContext(), R.layout.bv, R.id.ep,
                    R.id.eo, languageNames);
            spinner.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, the null check in onItemSelected stops any notification to a host that is
        // gone.
        languageListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means the saved locale is not in the list, so the spinner stays where it is.
        int index = Arrays.asList(languageValues).indexOf(languageSettings.getLocale());
        if (index >= 0) spinner.setSelection(index);
    }
}
