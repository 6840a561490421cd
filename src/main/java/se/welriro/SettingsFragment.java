/*
 * Loads the top settings screen from R.xml.preferences and turns four of its entries into links.
 * Clicking one starts SettingsActivity with that entry's key in the "fragment" extra, so each
 * submenu opens in an activity of its own.
 */
package se.welriro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * This fragment shows the settings screens: look and feel, synchronization, web browser and other.
 * <p>
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        getActivity().setTitle(getString(R.string.settings));

        // These are string resource ids, resolved to keys inside the loop; each key must name a
        // preference in R.xml.preferences, or findPreference returns null and the next call
        // throws.
        int[] screens = { R.string.preference_key_look_and_feel_menu, R.string.preference_key_synchronization_menu,
                R.string.preference_key_web_browser_menu, R.string.preference_key_other_menu };
        for (int screen : screens) {
            final String key = getString(screen);
            findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    intent.putExtra("fragment", key);
                    startActivity(intent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
