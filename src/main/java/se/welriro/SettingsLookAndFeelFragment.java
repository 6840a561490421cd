package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * This fragment shows the look and feel preferences.
 * <p>
 */
public class SettingsLookAndFeelFragment extends PreferenceFragment {
    private void setupSimplePreferencesScreen() {

        addPreferencesFromResource(R.xml.preferences_look_and_feel);

        // The show-flags preference exists only in the world newspaper version. It must be removed
        // after addPreferencesFromResource, since findPreference needs the loaded screen.
        if (!((NewspaperApplication) getActivity().getApplicationContext()).isWorldNewspaperVersion()) {
            // Remove show flags preference if not the world newspaper version
            getPreferenceScreen().removePreference(getPreferenceManager().findPreference(getActivity().getString(R.string.preference_key_show_flags)));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSimplePreferencesScreen();

        getActivity().setTitle(getString(R.string.preferences_look_and_feel));
    }
}
