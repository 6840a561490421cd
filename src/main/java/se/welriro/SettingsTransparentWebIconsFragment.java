/*
 * Shows the transparent web icons preferences from their XML resource and sets the activity title.
 * SettingsActivity picks this fragment when its "fragment" extra equals the transparent menu icons
 * key.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * This fragment shows the preferences for the transparent web icons.
 * <p>
 */
public class SettingsTransparentWebIconsFragment extends PreferenceFragment {

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.preferences_transparent_web_icons);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSimplePreferencesScreen();

        getActivity().setTitle(getString(R.string.preferences_transparent_menu_icons));
    }
}
