/*
 * Loads the preferences in R.xml.preferences_other into this screen, then titles the host activity
 * with the preferences_other string.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * This fragment shows the other preferences.
 * <p>
 */
public class SettingsOtherFragment extends PreferenceFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_other);

        getActivity().setTitle(getString(R.string.preferences_other));
    }
}
