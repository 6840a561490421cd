/*
 * Hosts one preference fragment, chosen by the "fragment" intent extra, and reapplies the theme
 * when the theme preference changes. The activity registers for preference changes in onCreate and
 * unregisters in onDestroy. A theme change only sets mChangeTheme, and the switch happens on the
 * next onResume, for example when the user returns to this screen.
 */
package se.welriro;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import se.welriro.theme.ThemeUtils;

/**
 *
 * This shows the preference screens..
 *
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by onSharedPreferenceChanged and cleared in onResume.
     */
    private boolean mChangeTheme = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout is inflated with it.
        ThemeUtils.onActivityCreateSetTheme(this, true);
        setContentView(R.layout.settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The Up arrow shown here is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences (this);
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        FragmentTransaction ft;

        ft = getFragmentManager().beginTransaction();
        // The extra is compared against preference key strings; a missing or unknown key falls
        // back to SettingsFragment.
        String fragment = getIntent().getStringExtra("fragment");
        if (fragment == null) {
            ft.replace(R.id.container, new SettingsFragment());
        } else if (fragment.equals(getString(R.string.preference_key_look_and_feel_menu))) {
            ft.replace(R.id.container, new SettingsLookAndFeelFragment());
        } else if (fragment.equals(getString(R.string.preference_key_synchronization_menu))) {
            ft.replace(R.id.container, new SettingsSyncronizationFragment());
        } else if (fragment.equals(getString(R.string.preference_key_web_browser_menu))) {
            ft.replace(R.id.container, new SettingsWebBrowserFragment());
        } else if (fragment.equals(getString(R.string.preference_key_transparent_menu_icons_menu))) {
            ft.replace(R.id.container, new SettingsTransparentWebIconsFragment());
        } else if (fragment.equals(getString(R.string.preference_key_other_menu))) {
            ft.replace(R.id.container, new SettingsOtherFragment());
        } else {
            ft.replace(R.id.container, new SettingsFragment());
        }
        ft.commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mChangeTheme) {
            // The flag is cleared first, so the theme change runs once for each preference change.
            mChangeTheme = false;
            ThemeUtils.changeToTheme(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the preferences stop calling back into a
        // destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored.
        if (key.equals(getString(R.string.preference_key_theme))) {
            mChangeTheme = true;
        }
    }
}
