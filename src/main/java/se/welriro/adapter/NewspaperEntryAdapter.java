/*
 * Fills ListView rows from a list of Newspaper objects, reusing each row's views through a holder
 * stored in the row's tag. A row shows the newspaper name, with its US state names underneath when
 * the list is the favourites or the saved state choice is "all" or "top". Codes become names
 * through two string arrays read at construction. A flag drawable named from the country code
 * appears only in the world-newspaper build with flags enabled, and is collapsed to zero size
 * otherwise.
 */
package se.welriro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.handler.PreferenceHandler;

@SuppressLint("UseSparseArrays")
public class NewspaperEntryAdapter extends ArrayAdapter<Newspaper> {

    int layoutResourceId;
    Context context;
    List<Newspaper> newspapers = new ArrayList<Newspaper>();
    HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
    List<String> usStateNames;
    List<String> usStateValues;
    private String savedUsState;
    private boolean mFavoriteList;
    private boolean mShowFlags;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);

    public NewspaperEntryAdapter(Context con, int layoutResId, List<Newspaper> newspaperList,
                                 boolean favoriteList) {
        super(con, layoutResId, newspaperList);
        layoutResourceId = layoutResId;
        context = con;
        // Keeps the same list that was passed to ArrayAdapter, so getView reads what the
        // superclass holds.
        newspapers = newspaperList;
        mFavoriteList = favoriteList;
        // Parallel arrays: the code at index i of the values array belongs to the name at index i
        // of this one.
        usStateNames = Arrays.asList(context.getResources().getStringArray(R.array.us_state_array));
        usStateValues = Arrays.asList(context.getResources().getStringArray(R.array.us_state_array_values));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so a later change to the saved state takes effect only in a new adapter.
        // "ALL" is used when nothing is saved.
        savedUsState = prefs.getString("savedUSState", "ALL");
        mShowFlags = PreferenceHandler.showFlags(prefs, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        NewspaperEntryHolder h;
        if (row == null) {
            // Requires an Activity context; any other context makes this cast throw.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            h = new NewspaperEntryHolder();
            h.titleOneRowView = (TextView) row.findViewById(R.id.title_one_row);
            h.titleTwoRowsView = (TextView) row.findViewById(R.id.title_two_rows);
            h.subtitleView = (TextView) row.findViewById(R.id.subtitle);
            h.flagView = (ImageView) row.findViewById(R.id.flag);
            row.setTag(h);
        } else {
            h = (NewspaperEntryHolder) row.getTag();
        }

        Newspaper newspaper = newspapers.get(position);

        // Favourite lists always get state subtitles. Other lists get them only for the "all" or
        // "top" choice, compared ignoring case.
        if (newspaper.getUsState() != null && newspaper.getUsState().length() > 0 &&
                (mFavoriteList || savedUsState.equalsIgnoreCase(context.getString(R.string.states_all)) ||
                        savedUsState.equalsIgnoreCase(context.getString(R.string.states_top)))) {
            List<String> stateValues = Arrays.asList(newspaper.getUsState().
                    split("\\s*,\\s*"));
            String states = "";
            boolean first = true;

            for (String item : stateValues) {
                // Splitting trims spaces around commas, so "NY , CA" gives "NY" and "CA". Only
                // two-character codes are kept, and a code missing from the values array is shown
                // unchanged.
                if (item.length() == 2) {
                    int index = usStateValues.indexOf(item);
                    if (index != -1) {
                        item = usStateNames.get(index);
                    }
                    if (first)
                        states = states + item;
                    else
                        states = states + ", " + item;
                    first = false;
                }
            }
            // With no usable codes the name takes the one-row title and the other two views are
            // cleared, so a recycled row keeps no old text.
            if (states.length() > 0) {
                h.titleOneRowView.setText("");
                h.titleTwoRowsView.setText(newspaper.getName());
                h.subtitleView.setText(states);
            } else {
                h.titleOneRowView.setText(newspaper.getName());
                h.titleTwoRowsView.setText("");
                h.subtitleView.setText("");
            }
        } else {
            h.titleOneRowView.setText(newspaper.getName());
            h.titleTwoRowsView.setText("");
            h.subtitleView.setText("");
        }

        if (((NewspaperApplication) context.getApplicationContext()).isWorldNewspaperVersion()
                && mShowFlags) {
            String imageName = "flag_" + newspaper.getCountry()
                    .toLowerCase(Locale.ENGLISH);
            int imageId = context.getResources()
                    .getIdentifier(imageName, "drawable", context.getPackageName());
            if (imageId > 0) {
                h.flagView.setImageResource(imageId);
            } else {
                h.flagView.setImageResource(R.drawable.flag_empty);
            }
        } else {
            // Zero-size params remove the flag's space, and resource 0 clears its image.
            h.flagView.setLayoutParams(mLayoutParams);
            h.flagView.setImageResource(0);
        }
        return row;
    }

    static class NewspaperEntryHolder {
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;
        ImageView flagView;
    }
}
