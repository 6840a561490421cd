/*
 * Runs the app's main screen: a two-page pager of newspaper lists (all and favorites) with tabs, a
 * navigation drawer, a pull-to-refresh layout, ads for the unpaid version, and a floating menu for
 * picking a country, a favorite country or a US state. A refresh sets a refresh flag in
 * preferences and starts NewspaperUpdateIntentService with an intent. ResponseReceiver is
 * registered in onResume and unregistered in onPause; it shows a toast for each result broadcast
 * and re-reads that flag to drive the spinner. Drawer taps are only recorded on click and acted on
 * once the drawer has closed. Opening a newspaper always goes through startViewingNewspaper, which
 * picks the browser from preferences. Theme and flag preference changes are noted by the listener
 * and applied when the settings activity returns.
 */
package se.welriro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.adapter.CountryEntryAdapter;
import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.CountryDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.IntentHandler;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.server.params.ServerParametersIntentService;
import se.welriro.service.NewspaperUpdateIntentService;
import se.welriro.theme.ThemeUtils;

/**
 * Displays the main screen with newspapers.
 */
public class NewspaperActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        SwipeRefreshLayout.OnRefreshListener, AbstractNewspaperFragment.Callbacks {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them: BOOKMARKS for
     * the bookmark list, VIEW_NEWSPAPER for the external browser launch and
     * RESULT_SETTINGS_ACTIVITY for settings.
     */
    public static final int BOOKMARKS = 1;
    public static final int VIEW_NEWSPAPER = 2;

    public static final int RESULT_SETTINGS_ACTIVITY = 3;

    /**
     * Public so other code can reach the drawer; onKeyDown checks it first when back is pressed
     * and closes it.
     */
    public DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Menu id of the navigation item tapped, or null. It is held while the drawer animates shut,
     * acted on in onDrawerClosed and then reset to null, so closing the drawer without a tap does
     * nothing.
     */
    private Integer mDrawerItemChosen;
    /**
     * Holds the latest DrawerLayout state value passed to onDrawerStateChanged.
     */
    protected int mDrawerState;

    private ViewPager mPager;
    private TabLayout mSlidingTabLayout;

    private AdView mAdView;
    private InterstitialAd mInterstitial;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Set up in onCreate before onResume runs, because onResume calls updateProgressBar, which
     * drives this layout's spinner.
     */
    public SwipeRefreshLayout mSwipeLayout;

    /**
     * Counts appended to the tab titles by updateTabTitle when that preference is on. Both are
     * public so other code can set them; this class only sets mFavoriteCount, from the favorites
     * query in onCreate.
     */
    public int mNewspaperCount;
    public int mFavoriteCount;

    /**
     * Set by onSharedPreferenceChanged while settings are open and read in onActivityResult for
     * RESULT_SETTINGS_ACTIVITY. Changes are applied there rather than at once.
     */
    private boolean mChangeTheme = false;
    public boolean mShowFlagsChanged = false;

    /**
     * The running contextual action mode, or null when there is none. Pressing back or selecting
     * tab 0 finishes it.
     */
    public ActionMode mActionMode = null;

    /**
     * fabListState is the US-state button. It is attached to the menu only while the chosen
     * country is "US"; setupFabMenu and the country picker add or remove it by checking
     * getParent().
     */
    public FloatingActionMenu fabMenuList;
    private FloatingActionButton fabListState;

    private pagerAdapter mPagerAdapter;

    /**
     * pager adapter, mainly to set the titles for the tabs
     */
    private class pagerAdapter extends FragmentPagerAdapter {

        /**
         * Index 0 is the all-newspapers page and index 1 is favorites, in the order getFragments
         * builds them. titles holds exactly two entries that match those positions, so
         * setPageTitle only accepts 0 or 1.
         */
        private List<Fragment> fragments;
        private String titles[];

        /**
         * Default titles are upper-cased with Locale.ENGLISH, so the result does not depend on the
         * device locale's casing rules. updateTabTitle builds them again in the same way.
         */
        private pagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            titles = new String[] {
                getApplicationContext().getString(R.string.all).toUpperCase(Locale.ENGLISH),
                getApplicationContext().getString(R.string.favorites).toUpperCase(Locale.ENGLISH)
            };
        }

        /**
         * Only changes the adapter's array. Tabs that already exist keep their text until it is
         * pushed to them, as updateTabTitle does right after calling this.
         */
        private void setPageTitle(int i, final String title) {
            titles[i] = title;
        }

        @Override
        public int getCount() {
            // Two pages, from getFragments.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the same instance built in getFragments on every call, which is why
            // changeCountry and changeUSState can cast getItem(0) to NewspaperFragment and call
            // restart on it.
            return this.fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }
    }

    /**
     * The order here fixes the page positions that other code depends on: onPrepareOptionsMenu,
     * onTabSelected and the start-with-favorites jump in onCreate all treat position 1 as
     * favorites.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();

        fList.add(NewspaperFragment.newInstance());
        fList.add(NewspaperFavoriteFragment.newInstance());

        return fList;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views use it.
        ThemeUtils.onActivityCreateSetTheme(this, false);

        setContentView(R.layout.newspaper_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                // Removes the action bar shadow so the toolbar and the tab strip below it look
                // like one bar.
                getSupportActionBar().setElevation(0);
            }
        }
        // Makes the status bar transparent on Lollipop and later; the drawer layout paints its own
        // status bar background further down in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Reads the theme and show-flags settings and stores them again. This happens before the
        // listener is registered on the next step, so these writes do not set mChangeTheme or
        // mShowFlagsChanged.
        PreferenceHandler.setTheme(sharedPreferences, this, PreferenceHandler.getTheme(sharedPreferences, this));
        PreferenceHandler.setShowFlags(sharedPreferences, this, PreferenceHandler.showFlags(sharedPreferences, this));

        // From here on, theme or show-flags key changes only raise flags that onActivityResult
        // checks.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // has to be initialized before onResume
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The spinner uses the theme's primary color resource.
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setColorSchemeResources(ThemeUtils.primaryColor);
        }
        // Moves the spinner's end position 24dp down, converted to pixels for the current display.
        // For example, on a screen with density 2.0 that gives 48 pixels.
        mSwipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mAdView = (AdView) findViewById(R.id.ad);
        // In the paid version the banner is hidden and no interstitial is created. mInterstitial
        // then stays null, which displayInterstitial and loadInterstitial both check.
        if (((NewspaperApplication) getApplication()).isPaidVersion()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            // Builds the banner request with one device marked as a test device;
            // onConfigurationChanged and loadInterstitial build the same request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            mAdView.loadAd(adRequest);

            // The interstitial is only created here, not loaded. startViewingNewspaper loads it
            // through loadInterstitial and displayInterstitial shows it.
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(this.getString(R.string.admob_id_interstitial));
        }

        // First-run setup of country and browser; passing null makes the method fetch the default
        // preferences itself.
        setCountryAndBrowser(null);

        List<Fragment> fragments = this.getFragments();

        // Setup ViewPager and PagerAdapter
        mPagerAdapter = new pagerAdapter(getSupportFragmentManager(), fragments);

        // A limit of 3 is more than the two pages, so both fragments stay alive while the user
        // switches tabs.
        mPager = (ViewPager) findViewById(R.id.pager);
        if (mPager != null) {
            mPager.setOffscreenPageLimit(3);

            mPager.setAdapter(mPagerAdapter);
        }

        // Setup TabLayout (for tabs title)
        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // The tab strip uses the theme's primary color, like the toolbar area.
        mSlidingTabLayout.setBackgroundResource(ThemeUtils.primaryColor);

        // Creates the tabs from the adapter's titles; updateTabTitle later writes the
        // count-bearing titles into these tabs.
        mSlidingTabLayout.setupWithViewPager(mPager);
        // Keeps the tab indicator in step with the pager while the user swipes.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mSlidingTabLayout));

        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // set tab at click
                mPager.setCurrentItem(tab.getPosition());
                // finish action mode at swipe
                if (tab.getPosition() == 0 && mActionMode != null) {
                    mActionMode.finish();
                }
                // Rebuilds the options menu so onPrepareOptionsMenu can swap sort and search for
                // the newly selected page.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Set up the drawer.
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The drawer header takes the theme's primary color.
        navigationView.getHeaderView(0).setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.primaryColor));
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
                        // Only records the tapped item and starts closing the drawer. The action
                        // runs in onDrawerClosed, after the close animation.
                        mDrawerItemChosen = menuItem.getItemId();

                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });

        // The navigation listener set above reads this field only when an item is tapped, so
        // assigning it after the listener is set is fine.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, ThemeUtils.primaryColorDark));

        // Ties the toolbar's drawer icon to the drawer and uses the open and close strings as the
        // icon's descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);

                // Dispatch by recorded id. Refresh starts the update service, add opens an empty
                // add-newspaper dialog, bookmarks opens the bookmark list, and settings opens
                // SettingsActivity with RESULT_SETTINGS_ACTIVITY so theme and flag changes are
                // applied on return.
                if (mDrawerItemChosen != null) {
                    if (mDrawerItemChosen == R.id.refresh) {
                            // start service
                        onRefresh();
                    } else if (mDrawerItemChosen == R.id.add_newspaper) {
                        addLink(null);
                    } else if (mDrawerItemChosen == R.id.bookmarks) {
                        goBookmarks();
                    } else if (mDrawerItemChosen == R.id.settings) {
                        startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class),
                                RESULT_SETTINGS_ACTIVITY);
                    }
                }

                // Cleared so the next close of the drawer without a tap does nothing.
                mDrawerItemChosen = null;
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
                super.onDrawerStateChanged(newState);

                // Stores every state change reported by the drawer.
                mDrawerState = newState;
            }
        };

        // set the drawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // if start with favorite is set, jump right away to favorite fragment (if there are any)
        if (PreferenceHandler.startWithFavorite(sharedPreferences, this)) {
            // Asks only for the _id column, because only the row count matters. With at least one
            // favorite the count goes into mFavoriteCount and the pager jumps to page 1 without
            // animation; with no rows or a null cursor it stays on page 0.
            Cursor cursor = getContentResolver().query(
                    MyContentProvider.CONTENT_URI_FAVORITES, new String[] {"_id"},null,null, null);
            if (cursor != null && cursor.getCount() > 0) {
                mFavoriteCount = cursor.getCount();
                mPager.setCurrentItem(1, false);
            }
            // Closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        // if savedInstanceState is null, it is the first time we opened the app
        // a new parameter file should be downloaded from the server
        if (savedInstanceState == null) {
            // Fetched only on a fresh start. When the activity is recreated from saved state, no
            // new parameter request is made.
            ServerParametersIntentService.getParametersFromServer(this);
        }

        // launch the rate me stuff
        AppRater.app_launched(this);

        // setup the fab
        setupFabMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu's sort and search items are shown or hidden later in
        // onPrepareOptionsMenu.
        this.getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity goes away; mAdView is non-null on both the paid
        // and unpaid paths once onCreate has run.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(final Newspaper newspaper, final boolean isFavorite) {
        // Fragment callback for a tapped newspaper. It is never a bookmark, so isBookmark is
        // false.
        startViewingNewspaper(newspaper, isFavorite, false);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key is consumed and does nothing. Back closes the open drawer first, otherwise
        // finishes a running action mode, and only then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mActionMode != null) {
            mActionMode.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume; a new ResponseReceiver is created and registered
        // on each resume.
        unregisterReceiver(mBroadcastReceiver);

        if (mAdView != null) {
            mAdView.pause();
        }

        // Stops the spinner while the screen is in the background. onResume calls
        // updateProgressBar, which restores it from the refresh preference.
        mSwipeLayout.setRefreshing(false);

        super.onPause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer icon with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // On page 1 (favorites) the sort item is shown and search is hidden; on page 0 it is the
        // other way round. This runs after each supportInvalidateOptionsMenu call.
        if (mPager.getCurrentItem() == 1) {
            menu.findItem(R.id.sort_favorites).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(false);
        } else {
            menu.findItem(R.id.sort_favorites).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // The refresh flag is written before updateProgressBar at the end reads it, so the spinner
        // shows at once.
        PreferenceHandler.setRefreshInPref(PreferenceManager.getDefaultSharedPreferences(this), this, true);

        Intent msgIntent = new Intent(this, NewspaperUpdateIntentService.class);
        // The service is told what to update through the "imsg" extra; syncNewspapers sends the
        // same extra.
        msgIntent.putExtra("imsg", "newspapers");
        startService(msgIntent);

        updateProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
        // Only broadcasts with this action and the default category reach the receiver.
        IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcastReceiver = new ResponseReceiver();
        registerReceiver(mBroadcastReceiver, filter);

        // Title and tab titles are rebuilt on every resume, so changes made in other screens show
        // up.
        setActionBarTitle(null);
        updateTabTitle();

        updateProgressBar();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // A theme change is only noted here and applied in onActivityResult once settings returns.
        if (key.equals(getString(R.string.preference_key_theme))) {
            mChangeTheme = true;
        }
        if (key.equals(getString(R.string.preference_key_show_flags))) {
            mShowFlagsChanged = true;
        }
    }

    /**
     * Runs only in the world version. The title becomes the preferred country's name; for "US" the
     * subtitle shows the chosen state, and for any other country the subtitle is cleared. If the
     * country is not found in CountryDb, the title stays as it was.
     */
    public void setActionBarTitle(SharedPreferences sharedPreferences) {
        if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
            if (sharedPreferences == null) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            }
            String countryCode = PreferenceHandler.getCountryFromPref(sharedPreferences, this);
            String stateCode = PreferenceHandler.getUSStateFromPref(sharedPreferences, this);
            // Maps a stored state code to its display name by position, which requires
            // us_state_array_values and us_state_array to list states in the same order. For
            // example, a code found at index 4 shows us_state_array[4]. A code that is not found
            // is shown as stored.
            int index = Arrays.asList(getResources().getStringArray(R.array.us_state_array_values)).indexOf(stateCode);
            if (index != -1) {
                stateCode = getResources().getStringArray(R.array.us_state_array)[index];
            }

            Country country = CountryDb.getCountry(NewspaperActivity.this, countryCode);
            if (country != null) {
                if (getSupportActionBar() != null) {
                    if (countryCode.equals("US")) {
                        getSupportActionBar().setTitle(country.getName());
                        // show the selected statecode at subtitle
                        getSupportActionBar().setSubtitle(stateCode);
                    } else {
                        getSupportActionBar().setTitle(country.getName());
                        getSupportActionBar().setSubtitle(null);
                    }
                }
            }
        }
    }

    /**
     * Syncs the newspapers depending on the sync-at-start preference:
     * always (1) or only when connected to Wi-Fi (2)
     */
    @Override
    public void syncAtStart() {
        // Any value other than 1 or 2, including -1, starts no sync.
        int syncAtStart = PreferenceHandler.getSyncAtStartFromPref(null, this);

        if (syncAtStart != -1) {
            if (syncAtStart == 1) {
                this.syncNewspapers();
            } else if (syncAtStart == 2 && this.isWifiConnected()) {
                this.syncNewspapers();
            }
        }
    }

    /**
     * Titles are rebuilt from the resource strings each time, so counts are never appended twice.
     * For example, with the count preference on and mNewspaperCount at 12, the first title gets "
     * (12)" appended.
     */
    public void updateTabTitle() {
        String allTitle = getString(R.string.all).toUpperCase(Locale.ENGLISH);
        String favoritesTitle = getString(R.string.favorites).toUpperCase(Locale.ENGLISH);

        if (PreferenceHandler.showNumberOfNewspapers(null, this)) {
            allTitle += " (" + mNewspaperCount + ")";
            favoritesTitle += " (" + mFavoriteCount + ")";
        }
        mPagerAdapter.setPageTitle(0, allTitle);
        mPagerAdapter.setPageTitle(1, favoritesTitle);

        // getTabAt returns null when a tab does not exist; the resulting exception is caught, and
        // the title update is skipped without notice.
        try {
            mSlidingTabLayout.getTabAt(0).setText(mPagerAdapter.getPageTitle(0));
            mSlidingTabLayout.getTabAt(1).setText(mPagerAdapter.getPageTitle(1));
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * An inner class, not static, so it can call the activity's updateProgressBar. onResume
     * registers it for ACTION_RESP.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * The action the IntentFilter in onResume matches on.
         */
        public static final String ACTION_RESP =
                "se.welriro.intent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "error" extra wins over "omsg"; when neither is true no toast is shown. The
            // spinner is updated in every case.
            boolean msg = intent.getBooleanExtra("omsg", false);
            boolean error = intent.getBooleanExtra("error", false);

            if (error) {
                Toast.makeText(context, R.string.newspapers_update_error, Toast.LENGTH_SHORT).show();
            } else if (msg) {
                Toast.makeText(context, R.string.newspapers_updated, Toast.LENGTH_SHORT).show();
            }

            updateProgressBar();
        }
    }

    /**
     * Passing null opens an empty add dialog that inserts a new favorite. Passing a newspaper
     * opens an edit dialog filled with its name and links that updates that favorite's row.
     */
    public void addLink(final Newspaper newspaper) {
        final View textEntryView = View.inflate(this, R.layout.add_newspaper_dialog, null);

        // edit view
        View view = textEntryView.findViewById(R.id.country_text_view);
        TextView countryName = (TextView) textEntryView.findViewById(R.id.link_country_view);
        ImageView imageView = (ImageView) textEntryView.findViewById(R.id.country_flag);
        Country country;

        EditText nameEdit = (EditText) textEntryView.findViewById(R.id.name_edit);
        EditText linkTextEdit = (EditText) textEntryView.findViewById(R.id.link_edit);
        EditText linkNonMobileEdit = (EditText) textEntryView.findViewById(R.id.link_non_mobile_edit);

        // A new entry uses the preferred country. An edited one uses the newspaper's own country,
        // and falls back to the preferred country when CountryDb has no match.
        if (newspaper == null) {
            country = CountryDb.getCountry(NewspaperActivity.this, PreferenceHandler.getCountryFromPref(null, this));
        } else {
            country = CountryDb.getCountry(NewspaperActivity.this, newspaper.getCountry());

            if (country == null) {
                country = CountryDb.getCountry(NewspaperActivity.this, PreferenceHandler.getCountryFromPref(null, this));
            }

            nameEdit.setText(newspaper.getName());
            linkTextEdit.setText(newspaper.getUrl());
            linkNonMobileEdit.setText(newspaper.getUrlNonMobile());
        }

        // The Country is stored as the tag, so the OK handler reads it back; goLinkChangeCountry
        // replaces both the text and the tag when the user picks another country.
        countryName.setText(country.getName());
        countryName.setTag(country);

        // set flag
        int resId = getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH),
                "drawable", this.getPackageName());
        if (resId > 0) {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
        } else {
            imageView.setImageDrawable(null);
        }

        // Outside the world version the country row is hidden, so the country saved is always the
        // one chosen above.
        if (!((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
            view.setVisibility(View.GONE);
            countryName.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        new AlertDialog.Builder(NewspaperActivity.this)
                .setTitle(newspaper == null ? getString(R.string.add_newspaper) : getString(R.string.edit_newspaper))
                .setView(textEntryView)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Views are looked up again from textEntryView, because the handler runs
                        // after the dialog is shown and reads what the user typed.
                        EditText nameEdit = (EditText) textEntryView.findViewById(R.id.name_edit);
                        EditText linkTextEdit = (EditText) textEntryView.findViewById(R.id.link_edit);
                        EditText linkNonMobileEdit = (EditText) textEntryView.findViewById(R.id.link_non_mobile_edit);

                        TextView countryName = (TextView) textEntryView.findViewById(R.id.link_country_view);
                        Country country = (Country) countryName.getTag();

                        String newspaperLink = linkTextEdit.getText().toString().trim();
                        if (!(newspaperLink.startsWith("http://") || newspaperLink.startsWith("https://"))) {
                            newspaperLink = "http://" + newspaperLink;
                        }
                        String newspaperNonMobileLink = linkNonMobileEdit.getText().toString().trim();
                        if (newspaperNonMobileLink.length() > 0 && !(newspaperNonMobileLink.startsWith("http://") || newspaperNonMobileLink.startsWith("https://"))) {
                            newspaperNonMobileLink = "http://" + newspaperNonMobileLink;
                        }

                        String toastMsg;
                        // A new entry is inserted through addNewspaperToFavorite with a null type.
                        // An edit updates the favorites row at CONTENT_URI_FAVORITES plus the
                        // newspaper id, setting country, name and both links.
                        if (newspaper == null) {
                            addNewspaperToFavorite(country.getCode(), null, nameEdit.getText().toString(), newspaperLink,
                                    newspaperNonMobileLink);

                            toastMsg = nameEdit.getText().toString() + " " + getApplicationContext().getString(R.string.added_to_favorites);
                        } else {
                            Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaper.getId()));

                            ContentValues values = new ContentValues();
                            values.put("country", country.getCode());
                            values.put("name", nameEdit.getText().toString());
                            values.put("url", newspaperLink);
                            values.put("url_non_mobile", newspaperNonMobileLink);
                            getContentResolver().update(uri, values, null, null);

                            toastMsg = nameEdit.getText().toString() + " " + getApplicationContext().getString(R.string.saved);
                        }
                        // The toast starts with the entered name, followed by the "added" or
                        // "saved" text.
                        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel runs no code; the dialog just closes.
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Thin wrapper over NewspaperFavoriteDb.createNewspaper; the last argument is passed as null.
     */
    public void addNewspaperToFavorite(final String countryCode, final String type, final String name, final String url,
                                       final String urlNonMobile) {
        NewspaperFavoriteDb.createNewspaper(this, countryCode, type, name, url, urlNonMobile, null);
    }

    /**
     * Opens the country picker. With favorite true it starts on the favorites group; otherwise it
     * starts on the continent saved under "savedContinent", or "" when none is saved. The
     * continent is passed to CountryEntryAdapter, which does the filtering.
     */
    protected void changeCountry(boolean favorite) {
        // if favorite is set, start with the favorite countries
        // otherwise start with the last chosen continent
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String continent;

        if (favorite) {
            continent = getString(R.string.fav);
        } else {
            continent = sharedPreferences.getString("savedContinent", "");
        }

        // Every country is loaded; the adapter narrows the list by continent and updates the count
        // and empty-list views it is given.
        List<Country> countries = CountryDb.getAllCountries(NewspaperActivity.this);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_dialog);

        String[] continentValues = this.getResources().getStringArray(R.array.continent_array_values);

        TextView countryCount = (TextView) dialog.findViewById(R.id.countryCount);
        TextView emptyList = (TextView) dialog.findViewById(R.id.emptyFavoriteList);
        ListView dialogListView = (ListView) dialog.findViewById(R.id.dialogList);

        final CountryEntryAdapter countryAdapter = new CountryEntryAdapter(this, countries, countryCount, emptyList, continent);

        // list view listener when we click on a row
        dialogListView.setAdapter(countryAdapter);
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Picking a country saves it, refreshes the title, may start a sync, rebuilds the
                // menu, restarts the all-newspapers fragment and updates the US-state button.
                Country country = (Country) parent.getItemAtPosition(position);

                PreferenceHandler.saveCountryCode(null, country.getCode(), NewspaperActivity.this);
                setActionBarTitle(null);
                syncAtStart();
                supportInvalidateOptionsMenu();

                NewspaperFragment frag = (NewspaperFragment) mPagerAdapter.getItem(0);
                if (frag != null) {
                    frag.restart();
                }

                // The state button is added only when it is not already attached and removed only
                // when it is, so repeated picks never add or remove it twice.
                if (PreferenceHandler.getCountryFromPref(null, NewspaperActivity.this).equals("US")) {
                    if (fabListState.getParent() == null) {
                        fabMenuList.addMenuButton(fabListState);
                    }
                } else {
                    if (fabListState.getParent() != null) {
                        fabMenuList.removeMenuButton(fabListState);
                    }
                }

                dialog.dismiss();
            }

        });

        dialogListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Country country = (Country) parent.getItemAtPosition(position);

                // A long press toggles the country's favorite column. In the favorites list it is
                // set to 0 and the list is filtered again with the first continent value;
                // elsewhere it is set to 1 and a toast confirms it.
                if (countryAdapter.isFavoriteList()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewspaperActivity.this);
                    builder.setTitle(country.getName())
                            .setMessage(R.string.remove_country_from_favorites)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES,
                                            String.valueOf(country.getId()));
                                    ContentValues values = new ContentValues();
                                    values.put("favorite",
                                            0);
                                    getContentResolver().update(uri, values,
                                            null, null);

                                    // The adapter is given a fresh list, because its old copy
                                    // still has the previous favorite values.
                                    countryAdapter.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
                                    countryAdapter.getFilter().filter(continentValues[0]);
                                }
                            }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                        }
                    }).create().show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewspaperActivity.this);
                    builder.setTitle(country.getName())
                            .setMessage(R.string.add_country_to_favorites)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES,
                                            String.valueOf(country.getId()));
                                    ContentValues values = new ContentValues();
                                    values.put("favorite",
                                            1);
                                    getContentResolver().update(uri, values,
                                            null, null);

                                    countryAdapter.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
                                    Toast.makeText(NewspaperActivity.this, country.getName() + getString(R.string.country_added_to_favorite_list), Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                        }
                    }).create().show();
                }

                return true;
            }

        });

        // The spinner shows continent_array, while filtering uses continent_array_values at the
        // same position, so the two arrays must stay in the same order.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.continent_array, R.layout.spinner_item);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerContinent);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(Arrays.asList(continentValues).indexOf(continent));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // In favorites mode the continent is not saved, so browsing favorites does not
                // replace the last continent the user chose.
                if (!favorite) {
                    PreferenceHandler.saveContinent(null, continentValues[position], NewspaperActivity.this);
                }
                countryAdapter.getFilter().filter(continentValues[position]);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // you can set the width by using the window params
        if (dialog.getWindow() != null) {
            // Full height, width fitted to content; the dialog is shown only when it has a window
            // to size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.show();
        }

    }

    /**
     * Shows the ad only when it was created (unpaid version) and has finished loading. It then
     * records the show time and sets the wait count to -1 through ServerParametersHandler.
     */
    public void displayInterstitial() {
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
            ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis(), this);
            ServerParametersHandler.setInterstitialWaitCount(null, -1, this);
        }
    }

    public void goBookmarks() {
        // The bookmark list replies with result code 2 and an "id" extra; onActivityResult handles
        // that.
        startActivityForResult(new Intent(this, BookmarkListActivity.class), BOOKMARKS);
    }

    // method to change country from the add link dialog
    public void goLinkChangeCountry(final View view) {
        // Called with the clicked view from the add-newspaper dialog, which must be a LinearLayout
        // holding link_country_view and country_flag. Unlike changeCountry, picking here changes
        // only that dialog, not the saved preference.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewspaperActivity.this);
        String continent = sharedPreferences.getString("savedContinent", "");

        List<Country> countries = CountryDb.getAllCountries(NewspaperActivity.this);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_dialog);

        String[] continentValues = this.getResources().getStringArray(R.array.continent_array_values);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.continent_array, R.layout.spinner_item);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        TextView countryCount = (TextView) dialog.findViewById(R.id.countryCount);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerContinent);
        spinner.setAdapter(spinnerAdapter);
        // Math.max turns a missing continent (index -1) into 0, so the first continent is used;
        // the same index drives both the spinner and the first filter.
        int index = Math.max(0, Arrays.asList(continentValues).indexOf(continent));
        spinner.setSelection(index);

        ListView dialogListView = (ListView) dialog.findViewById(R.id.dialogList);

        // No empty-list view is passed, and the list is filtered right away with the chosen
        // continent.
        final CountryEntryAdapter countryAdapter = new CountryEntryAdapter(this, countries, countryCount, null, continent);
        countryAdapter.getFilter().filter(continentValues[index]);

        // list view listener when we click on a row
        dialogListView.setAdapter(countryAdapter);
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
                Country country = (Country) parent.getItemAtPosition(position);

                // Updates the add dialog's name, tag and flag, so the dialog's OK handler saves
                // the newly picked country.
                LinearLayout ll = (LinearLayout) view;
                TextView countryName = (TextView) ll.findViewById(R.id.link_country_view);
                ImageView countryFlag = (ImageView) ll.findViewById(R.id.country_flag);
                countryName.setText(country.getName());
                countryName.setTag(country);
                int resId = getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH),
                        "drawable", getPackageName());
                countryFlag.setImageResource(resId);

                dialog.dismiss();
            }
        });

        // Filters only; unlike changeCountry, the continent choice is not saved here.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                countryAdapter.getFilter().filter(continentValues[position]);
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // you can set the width by using the window params
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.show();
        }
    }

    /**
     * Starts loading a new interstitial in the background; it is only started when one was
     * created, which is the unpaid version.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        if (mInterstitial != null) {
            mInterstitial.loadAd(adRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Newspaper newspaper;

        switch(requestCode) {
            case (BOOKMARKS): {
                // Result code 2 from the bookmark list means "open this bookmark". The bookmark is
                // read by id; when no row is found the newspaper stays null and
                // startViewingNewspaper does nothing.
                if (resultCode == 2) {
                    Long id = data.getLongExtra("id", -1L);
                    newspaper = null;

                    Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id));
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            newspaper = BookmarkDb.cursorToNewspaper(cursor);
                        }
                        cursor.close();
                    }

                    startViewingNewspaper(newspaper, false, true);
                }
                break;
            }
            case (VIEW_NEWSPAPER): {
                // On return from the newspaper launched for VIEW_NEWSPAPER, an already-loaded
                // interstitial is shown.
                displayInterstitial();
                break;
            }
            case (RESULT_SETTINGS_ACTIVITY): {
                // The flag is cleared before the theme switch, so it fires once per change.
                if (mChangeTheme) {
                    mChangeTheme = false;
                    ThemeUtils.changeToTheme(this);
                }
                if (mShowFlagsChanged) {
                    // show/hide flags, we have to update the adapter
                    mPager.setAdapter(mPagerAdapter);
                }
                break;
            }
        }
    }

    /**
     * Reset the adview when we change orientation from potrait to landscape or vice versa
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // For unpaid builds the banner is rebuilt on each configuration change. The old view is
        // destroyed and removed, and a new SMART_BANNER view with the same id and layout params
        // takes its place in the same parent, then loads a new request.
        super.onConfigurationChanged(newConfig);

        if (!((NewspaperApplication) getApplication()).isPaidVersion()) {
            RelativeLayout rl = (RelativeLayout) mAdView.getParent();
            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
            mAdView.destroy();
            rl.removeView(mAdView);
            // remove the old adview and create a new one
            mAdView = new AdView(this);
            mAdView.setAdUnitId(this.getString(R.string.admob_id));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setId(R.id.ad);
            rl.addView(mAdView, params);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Does the same as onRefresh but starts the service before setting the refresh flag; both
     * finish with updateProgressBar so the spinner follows the flag.
     */
    private void syncNewspapers() {
        Intent msgIntent = new Intent(this, NewspaperUpdateIntentService.class);
        msgIntent.putExtra("imsg", "newspapers");
        startService(msgIntent);

        PreferenceHandler.setRefreshInPref(null, this, true);
        updateProgressBar();
    }

    /**
     * Mirrors the refresh preference: the spinner turns on while it is set and off otherwise.
     */
    private void updateProgressBar() {
        if (mSwipeLayout != null) {
            if (PreferenceHandler.isRefreshSet(null, this)) {
                mSwipeLayout.setRefreshing(true);
            } else {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Runs only when no country is stored yet, and then sets the browser preference to "1". The
     * world version takes the phone's locale country when CountryDb knows it, and otherwise shows
     * a dialog that cannot be cancelled and leads to the country picker. Other versions use the
     * country in the newspaper_country string.
     */
    private void setCountryAndBrowser(SharedPreferences sharedPreferences) {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // if country code is not set
        if (!PreferenceHandler.isCountryInPrefSet(sharedPreferences, this)) {
            PreferenceHandler.setBrowser(sharedPreferences, this, "1");
            if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
                // get country from phone and set
                if (isCountrySupported(getPhoneCountry())) {
                    PreferenceHandler.setCountryInPref(sharedPreferences, getPhoneCountry(), this);
                    this.setActionBarTitle(null);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.country_not_set_title))
                            .setCancelable(false)
                            .setMessage(getString(R.string.country_not_set_message))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    changeCountry(false);
                                }
                            });
                    builder.create().show();
                }
            } else { // otherwise use the country the app is built for
                PreferenceHandler.setCountryInPref(sharedPreferences, getString(R.string.newspaper_country), this);
                this.setActionBarTitle(null);
            }
        }
    }

    private boolean isCountrySupported(String phoneCountry) {
        return CountryDb.getCountry(this, phoneCountry) != null;
    }

    private String getPhoneCountry() {

        // The country part of the default locale; for example, a locale of sv_SE gives "SE".
        return Locale.getDefault().getCountry();
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns false when there is no active network or it is not Wi-Fi; otherwise returns
        // whether that Wi-Fi network is connected.
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        } else {
            return networkInfo.isConnected();
        }
    }

    /**
     * Lists state names; the tapped index is mapped to us_state_array_values at the same position,
     * saved, shown in the subtitle, and the all-newspapers fragment is restarted.
     */
    private void changeUSState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("US States").setItems(R.array.us_state_array,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        String stateCode = getResources().getStringArray(R.array.us_state_array_values)[which];

                        PreferenceHandler.saveUSState(null, stateCode, NewspaperActivity.this);

                        setActionBarTitle(null);

                        NewspaperFragment frag = (NewspaperFragment) mPagerAdapter.getItem(0);
                        if (frag != null) {
                            frag.restart();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Colors every button from the theme and routes clicks to fabClickListener. The state button
     * is removed when the country is not "US". The menu starts hidden and, in the world version
     * only, is shown with animation 400 ms later; otherwise it stays hidden.
     */
    private void setupFabMenu() {
        // FloatingActionButton
        fabMenuList = (FloatingActionMenu) findViewById(R.id.fab_menu_list);
        FloatingActionButton fabListCountry = (FloatingActionButton) findViewById(R.id.fab_list_countries);
        fabListState = (FloatingActionButton) findViewById(R.id.fab_list_state);
        FloatingActionButton fabListFavoriteCountries = (FloatingActionButton) findViewById(R.id.fab_list_favorite_countries);

        fabMenuList.setMenuButtonColorNormalResId(ThemeUtils.primaryColor);
        fabMenuList.setMenuButtonColorPressedResId(ThemeUtils.primaryColor);

        fabListCountry.setColorNormalResId(ThemeUtils.primaryColor);
        fabListCountry.setColorPressedResId(ThemeUtils.primaryColor);

        fabListState.setColorNormalResId(ThemeUtils.primaryColor);
        fabListState.setColorPressedResId(ThemeUtils.primaryColor);

        fabListFavoriteCountries.setColorNormalResId(ThemeUtils.primaryColor);
        fabListFavoriteCountries.setColorPressedResId(ThemeUtils.primaryColor);

        fabMenuList.setClosedOnTouchOutside(true);
        fabListCountry.setOnClickListener(fabClickListener);
        fabListState.setOnClickListener(fabClickListener);
        fabListFavoriteCountries.setOnClickListener(fabClickListener);

        // check USA state button (if it is visible or not)
        if (!PreferenceHandler.getCountryFromPref(null, this).equals("US") && fabListState.getParent() != null) {
            fabMenuList.removeMenuButton(fabListState);
        }

        fabMenuList.hideMenuButton(false);

        if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabMenuList.showMenuButton(true);
                }
            }, 400);
        }

        createCustomAnimation();
    }

    /**
     * Set when the activity object is built, so it is ready before onCreate calls setupFabMenu.
     * Each click closes the menu with animation, then opens the picker that matches the button's
     * id.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fabMenuList.close(true);
            switch (v.getId()) {
                case R.id.fab_list_countries: {
                    changeCountry(false);
                    break;
                }
                case R.id.fab_list_state: {
                    changeUSState();
                    break;
                }
                case R.id.fab_list_favorite_countries: {
                    changeCountry(true);
                    break;
                }
            }
        }
    };

    /**
     * Icon toggle animation: the menu icon shrinks from 1.0 to 0.2 in 50 ms, then grows back from
     * 0.2 to 1.0 in 150 ms with an overshoot of tension 2. The image is swapped when the grow step
     * starts (or is cancelled): the map icon if the menu is open at that moment, the close icon if
     * not.
     */
    private void createCustomAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenuList.getMenuIconView().setImageResource(fabMenuList.isOpened() ? R.drawable.ic_map_white_24dp : R.drawable.ic_close_white_24dp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fabMenuList.getMenuIconView().setImageResource(fabMenuList.isOpened() ? R.drawable.ic_map_white_24dp : R.drawable.ic_close_white_24dp);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenuList.setIconToggleAnimatorSet(set);
    }

    /**
     * Does nothing for a null newspaper. Unpaid builds load an interstitial when
     * ServerParametersHandler allows it. The external browser takes precedence over custom tabs,
     * and the internal browser is used when neither is set. The external launch opens the URL with
     * ACTION_VIEW, also puts it in a "url" extra, and shows an invalid-URL toast when no app can
     * open it.
     */
    private void startViewingNewspaper(Newspaper newspaper, boolean isFavorite, boolean isBookmark) {
        if (newspaper != null) {

            if (!((NewspaperApplication) getApplication()).isPaidVersion() &&
                    ServerParametersHandler.showInterstitial(NewspaperActivity.this)) {
                loadInterstitial();
            }

            boolean externalBrowser = PreferenceHandler.isExtenalBrowser(null, this);

            if (externalBrowser) {
                // start the browser
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(newspaper.getUrl()));
                    intent.putExtra("url", newspaper.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, VIEW_NEWSPAPER);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, getString(R.string.invalid_url) + ": " + newspaper.getUrl(), Toast.LENGTH_SHORT).show();
                }
            } else if (PreferenceHandler.isCustomTabsBrowser(null, this)) {
                CustomTabActivityHelper.startCustomTab(this, true, newspaper, isFavorite, isBookmark, false);
            } else {
                // start activity
                IntentHandler.startInternalBrowser(this, newspaper, isFavorite, isBookmark);
            }
        }
    }

}
