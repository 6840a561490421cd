/*
 * Turns the user's saved theme choice into a style resource and two color resource ids, applies
 * them to an activity, and can restart an activity so that a new choice takes effect.
 * onActivityCreateSetTheme fills the static fields styleId, primaryColor and primaryColorDark, and
 * setActionModeStyle later reads primaryColor to color the contextual action bar, so it depends on
 * that earlier call. Because the fields are static, every activity shares them, and they hold
 * whatever the most recent call chose.
 */
package se.welriro.theme;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.lang.reflect.Field;

import se.welriro.R;
import se.welriro.handler.PreferenceHandler;

public class ThemeUtils {

    /**
     * Holds a color resource id, not a resolved ARGB value. It stays 0 until
     * onActivityCreateSetTheme runs.
     */
    public static int primaryColor;
    /**
     * Holds the resource id of the darker shade, which is used for the status bar.
     */
    public static int primaryColorDark;
    /**
     * Holds the style resource id that was last passed to Activity.setTheme.
     */
    public static int styleId;

    /**
     * Restarts the activity and keeps the normal transition animation.
     */
    public static void changeToTheme(Activity activity) {
        changeToTheme(activity, true);
    }

    /**
     * Finishes the activity and relaunches it with its own intent, so the new instance is built
     * under the current theme. The restart happens whatever the flag is; the flag only decides
     * whether the default transition plays.
     */
    public static void changeToTheme(Activity activity, boolean startActivity) {
        activity.finish();
        activity.startActivity(activity.getIntent());
        // Passing 0, 0 turns off the animation for the startActivity call just made, so the swap
        // looks instant. That only works if the call comes after startActivity.
        if (!startActivity)
            activity.overridePendingTransition(0, 0);
    }

    @SuppressLint("NewApi")
    public static void onActivityCreateSetTheme(Activity activity, boolean settingsActivity) {

        // Each branch below compares this stored value with a string resource, and the first match
        // sets all three fields. settingsActivity changes only the style, picking the preference
        // variant, while the colors are the same for both kinds of activity.
        String setTheme = PreferenceHandler.getTheme(null, activity);

        if (setTheme.equals(activity.getString(R.string.theme_default_value))) {
            styleId = settingsActivity ? R.style.myPreferenceTheme : R.style.myAppTheme;
            primaryColor = R.color.primaryColor;
            primaryColorDark = R.color.primaryColorDark;
        } else if (setTheme.equals(activity.getString(R.string.theme_red_value))) {
            // For example, a stored value equal to theme_red_value with settingsActivity true
            // gives styleId = myPreferenceThemeRed, primaryColor = primaryColorRed and
            // primaryColorDark = primaryColorDarkRed.
            styleId = settingsActivity ? R.style.myPreferenceThemeRed : R.style.myAppThemeRed;
            primaryColor = R.color.primaryColorRed;
            primaryColorDark = R.color.primaryColorDarkRed;
        } else if (setTheme.equals(activity.getString(R.string.theme_pink_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemePink : R.style.myAppThemePink;
            primaryColor = R.color.primaryColorPink;
            primaryColorDark = R.color.primaryColorDarkPink;
        } else if (setTheme.equals(activity.getString(R.string.theme_purple_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemePurple : R.style.myAppThemePurple;
            primaryColor = R.color.primaryColorPurple;
            primaryColorDark = R.color.primaryColorDarkPurple;
        } else if (setTheme.equals(activity.getString(R.string.theme_deep_purple_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeDeepPurple : R.style.myAppThemeDeepPurple;
            primaryColor = R.color.primaryColorDeepPurple;
            primaryColorDark = R.color.primaryColorDarkDeepPurple;
        } else if (setTheme.equals(activity.getString(R.string.theme_indigo_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeIndigo : R.style.myAppThemeIndigo;
            primaryColor = R.color.primaryColorIndigo;
            primaryColorDark = R.color.primaryColorDarkIndigo;
        } else if (setTheme.equals(activity.getString(R.string.theme_blue_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeBlue : R.style.myAppThemeBlue;
            primaryColor = R.color.primaryColorBlue;
            primaryColorDark = R.color.primaryColorDarkBlue;
        } else if (setTheme.equals(activity.getString(R.string.theme_light_blue_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeLightBlue : R.style.myAppThemeLightBlue;
            primaryColor = R.color.primaryColorLightBlue;
            primaryColorDark = R.color.primaryColorDarkLightBlue;
        } else if (setTheme.equals(activity.getString(R.string.theme_cyan_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeCyan : R.style.myAppThemeCyan;
            primaryColor = R.color.primaryColorCyan;
            primaryColorDark = R.color.primaryColorDarkCyan;
        } else if (setTheme.equals(activity.getString(R.string.theme_teal_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeTeal : R.style.myAppThemeTeal;
            primaryColor = R.color.primaryColorTeal;
            primaryColorDark = R.color.primaryColorDarkTeal;
        } else if (setTheme.equals(activity.getString(R.string.theme_green_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeGreen : R.style.myAppThemeGreen;
            primaryColor = R.color.primaryColorGreen;
            primaryColorDark = R.color.primaryColorDarkGreen;
        } else if (setTheme.equals(activity.getString(R.string.theme_light_green_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeLightGreen : R.style.myAppThemeLightGreen;
            primaryColor = R.color.primaryColorLightGreen;
            primaryColorDark = R.color.primaryColorDarkLightGreen;
        } else if (setTheme.equals(activity.getString(R.string.theme_lime_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeLime : R.style.myAppThemeLime;
            primaryColor = R.color.primaryColorLime;
            primaryColorDark = R.color.primaryColorDarkLime;
        } else if (setTheme.equals(activity.getString(R.string.theme_amber_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeAmber : R.style.myAppThemeAmber;
            primaryColor = R.color.primaryColorAmber;
            primaryColorDark = R.color.primaryColorDarkAmber;
        } else if (setTheme.equals(activity.getString(R.string.theme_orange_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeOrange : R.style.myAppThemeOrange;
            primaryColor = R.color.primaryColorOrange;
            primaryColorDark = R.color.primaryColorDarkOrange;
        } else if (setTheme.equals(activity.getString(R.string.theme_deep_orange_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeDeepOrange : R.style.myAppThemeDeepOrange;
            primaryColor = R.color.primaryColorDeepOrange;
            primaryColorDark = R.color.primaryColorDarkDeepOrange;
        } else if (setTheme.equals(activity.getString(R.string.theme_brown_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeBrown : R.style.myAppThemeBrown;
            primaryColor = R.color.primaryColorBrown;
            primaryColorDark = R.color.primaryColorDarkBrown;
        } else if (setTheme.equals(activity.getString(R.string.theme_grey_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeGrey : R.style.myAppThemeGrey;
            primaryColor = R.color.primaryColorGrey;
            primaryColorDark = R.color.primaryColorDarkGrey;
        } else if (setTheme.equals(activity.getString(R.string.theme_blue_grey_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeBlueGrey : R.style.myAppThemeBlueGrey;
            primaryColor = R.color.primaryColorBlueGrey;
            primaryColorDark = R.color.primaryColorDarkBlueGrey;
        } else if (setTheme.equals(activity.getString(R.string.theme_black_value))) {
            styleId = settingsActivity ? R.style.myPreferenceThemeBlack : R.style.myAppThemeBlack;
            primaryColor = R.color.primaryColorBlack;
            primaryColorDark = R.color.primaryColorDarkBlack;
        } else {
            // Any value that matches no option ends up here and gets the same default style and
            // colors as the first branch.
            styleId = settingsActivity ? R.style.myPreferenceTheme : R.style.myAppTheme;
            primaryColor = R.color.primaryColor;
            primaryColorDark = R.color.primaryColorDark;
        }

        // Window.setStatusBarColor exists only from Lollipop (API 21) on, hence this version check
        // and the NewApi suppression. ContextCompat.getColor turns the stored resource id into the
        // actual color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, primaryColorDark));
        }

        // Applies the style chosen above; the status bar color has already been set by this point.
        activity.setTheme(styleId);
    }

    /**
     * Paints the action-mode bar with the current primaryColor. That value is meaningful only
     * after onActivityCreateSetTheme has run in this process.
     */
    public static void setActionModeStyle(Activity activity) {
        // Looks up the platform's "action_context_bar" id by name at runtime; getIdentifier
        // returns 0 when no such id exists, and the null check below covers the lookup finding no
        // view.
        int actionBarId = activity.getResources().getIdentifier("action_context_bar", "id", "android");

        View v = activity.findViewById(actionBarId);
        if (v != null) {
            // setBackgroundResource expects a resource id, which is why primaryColor stores ids
            // rather than resolved colors.
            v.setBackgroundResource(primaryColor);
        }

        // getActionBar can return null, for example when the activity has no framework action bar.
        // In that case the reflective access below throws and the empty catch absorbs it.
        ActionBar action = activity.getActionBar();

        // Reaches the action bar's internal context view through reflection; failures are ignored
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // this lookup succeeds only if that concrete class declares mContextView.
            Field f = action.getClass().getDeclaredField("mContextView");
            f.setAccessible(true);
            // The field's value may be null before any action mode has started. Calling it then
            // throws, which the catch also swallows, leaving the background unchanged.
            View contextView = (View) f.get(action);
            contextView.setBackgroundResource(primaryColor);
        } catch (Exception e) {
        }
    }
}
