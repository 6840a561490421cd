/*
 * Loads the preferences in R.xml.preferences_synchronization into this screen, then titles the
 * host activity with the preferences_synchronization string.
 */
package se.welriro;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * This fragment shows the synchronization preferences.
 * <p>
 */
public class SettingsSyncronizationFragment extends PreferenceFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_synchronization);

        getActivity().setTitle(getString(R.string.preferences_synchronization));
    }
}
