/*
 * Backs a filterable list of countries, each row showing a name and a flag drawable found by
 * country code. An Android Filter computes a subset of allCountries off the UI thread, and
 * publishResults swaps it into filteredCountries, which getCount, getItem and getView read. A
 * constraint equal to the favourites string keeps favourite countries, any other non-empty
 * constraint keeps countries whose continent contains it, and an empty one keeps them all.
 */
package se.welriro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.welriro.R;
import se.welriro.data.Country;

public class CountryEntryAdapter extends BaseAdapter implements Filterable {

    /**
     * Starts empty, so the list has no rows until the first filter result is published.
     */
    private List<Country> filteredCountries = new ArrayList<>();
    private List<Country> allCountries = new ArrayList<>();

    private ContinentFilter filter;
    private Context context;
    private int layoutResourceId = R.layout.country_list_item;
    private TextView countryCountView;
    private TextView emptyFavoriteListView;
    private String mFilteredContintent = "";
    private boolean mIsFavoriteList;

    /**
     * Filtering starts here, but Filter.filter works asynchronously, so rows appear only after
     * publishResults runs. countryCount must be non-null because every result writes to it, while
     * emptyFavoriteList may be null.
     */
    public CountryEntryAdapter(Context con, List<Country> countries, TextView countryCount,
                               TextView emptyFavoriteList, String filteredContintent) {
        context = con;
        allCountries.addAll(countries);
        this.countryCountView = countryCount;
        this.emptyFavoriteListView = emptyFavoriteList;
        this.mFilteredContintent = filteredContintent;
        getFilter().filter(filteredContintent);
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContinentFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a new filter result is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CountryEntryHolder h;
        if (row == null) {
            // The context must be an Activity, otherwise this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            h = new CountryEntryHolder();
            h.titleView = (TextView) row.findViewById(R.id.country_text);
            h.imageView = (ImageView) row.findViewById(R.id.flag);
            row.setTag(h);
        } else {
            h = (CountryEntryHolder) row.getTag();
        }

        Country country = filteredCountries.get(position);

        h.titleView.setText(country.getName());
        // For code "SE" this builds "flag_se". getIdentifier returns 0 when no such drawable
        // exists, so the image is cleared rather than left over from a recycled row.
        String imageName = "flag_" + country.getCode().toLowerCase(Locale.ENGLISH);
        int resId = context.getResources().getIdentifier(imageName, "drawable",
                context.getPackageName());
        if (resId > 0) {
            h.imageView.setImageResource(resId);
        } else {
            h.imageView.setImageDrawable(null);
        }
        return row;
    }

    private static class CountryEntryHolder {
        TextView titleView;
        ImageView imageView;
    }

    /**
     * Replaces the list only; the shown subset and count stay unchanged until the filter runs
     * again.
     */
    public void setAllCountries(List<Country> allCountries) {
        this.allCountries = allCountries;
    }

    public boolean isFavoriteList() {
        return mIsFavoriteList;
    }

    private class ContinentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            mIsFavoriteList = constraint.equals(context.getString(R.string.fav));
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Country> filteredItems = new ArrayList<>();
                int length = allCountries.size();
                for (int i = 0; i < length; i++) {
                    Country country = allCountries.get(i);
                    if (constraint.equals(context.getString(R.string.fav))) {
                        if (country.isFavorite()) {
                            filteredItems.add(country);
                        }
                    } else if (country.getContinent().contains(constraint)) {
                        filteredItems.add(country);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allCountries;
                    result.count = allCountries.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredCountries = (ArrayList<Country>) results.values;
            // Republishing the same constraint is treated as a content change, while a new
            // constraint invalidates the list.
            if (mFilteredContintent.equals(constraint)) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            mFilteredContintent = constraint.toString();
            // For 12 matches out of 195 countries this shows 12, the R.string.of text, then 195.
            countryCountView.setText(String.format(Locale.getDefault(), "%d %s %d", results.count,
                    context.getString(R.string.of), allCountries.size()));
            if (emptyFavoriteListView != null) {
                // Hidden first, then shown only for the favourites filter with zero matches.
                emptyFavoriteListView.setVisibility(View.GONE);
                if (mFilteredContintent.equals(context.getString(R.string.fav)) &&
                        results.count == 0) {
                    emptyFavoriteListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
