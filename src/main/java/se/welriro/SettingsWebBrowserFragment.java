package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * This fragment shows the WebBrowser preference settings
 * <p>
 */
public class SettingsWebBrowserFragment extends PreferenceFragment{


    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Returning true lets the new value be saved. The field is per instance and uses
        // getActivity(), so it only works while the fragment is attached.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value not among the entry values, such as the
                // "" default, and the summary is then left empty.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                String summary = index >= 0
                        ? listPreference.getEntries()[index].toString()
                        : "";

                // The custom tabs and webview entries get a longer explanatory summary instead of
                // just their list label. Matching is by displayed text, so it follows the current
                // locale's strings.
                if (summary.equals(getActivity().getString(R.string.custom_tabs_browser))) {
                    summary = getActivity().getString(R.string.custom_tabs_browser_summary);
                } else if (summary.equals(getActivity().getString(R.string.webview_browser))) {
                    summary = getActivity().getString(R.string.webview_browser_summary);
                }
                preference.setSummary(summary);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * bindPreferenceSummaryToValue reads each value with getString, so all three preferences must
     * be stored as strings. Each key must also exist in preferences_web_browser, or findPreference
     * returns null.
     */
    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.preferences_web_browser);
        bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_screen_orientation)));
        bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_text_size)));
        bindPreferenceSummaryToValue(findPreference(getActivity().getString(R.string.preference_key_browser)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSimplePreferencesScreen();

        getActivity().setTitle(getString(R.string.preferences_web_browser));

        // This opens a new SettingsActivity on the transparent icons screen. The extra must be the
        // same key string that SettingsActivity compares against, or it falls back to the main
        // settings screen.
        Preference customPref = findPreference(getString(R.string.preference_key_transparent_menu_icons_menu));

        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick (Preference preference){
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("fragment", getString(R.string.preference_key_transparent_menu_icons_menu));
                startActivity(intent);
                return true;
            }
        });

    }
}
