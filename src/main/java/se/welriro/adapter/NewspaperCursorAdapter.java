/*
 * Binds database cursor rows to newspaper items in a RecyclerView. Each row becomes a Newspaper,
 * and its name goes into either a one-row or a two-row title. Its comma-separated US state codes
 * are mapped to names through two parallel lists and shown as a subtitle when the selected state
 * is the "all" or "top" choice. A flag is drawn only in the world-newspaper build with flags
 * enabled; otherwise the flag view shrinks to zero size. Clicks and long clicks pass the row's
 * adapter position to an optional listener.
 */
package se.welriro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperDb;
import se.welriro.handler.PreferenceHandler;

public class NewspaperCursorAdapter extends
        CursorRecyclerViewAdapter<NewspaperCursorAdapter.NewspaperHolder> {

    private ItemClickListener mClickListener;
    /**
     * A single zero-width, zero-height params object, shared to collapse the flag view in every
     * row that hides flags.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);
    private String mStateSelected;
    /**
     * Parallel with mUSStateNames: the code at index i here has its display name at index i there.
     */
    private List<String> mUSStateNames;
    private List<String> mUSStateValues;
    private boolean mShowFlags;

    public NewspaperCursorAdapter(Context context, Cursor cursor, List<String> usStateNames,
                                  List<String> usStateValues, String stateSelected) {
        super(context, cursor);
        mUSStateNames = usStateNames;
        mUSStateValues = usStateValues;
        mStateSelected = stateSelected;
        mShowFlags = PreferenceHandler.showFlags(null, getContext());
    }

    /**
     * Leaves the state lists and selection null and flags off, so rows show plain names with no
     * subtitle and a collapsed flag.
     */
    public NewspaperCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Moves the shared cursor and returns that same cursor, so the caller must read it before
     * anything moves it again. Returns null when there is no cursor, and a cursor left where it
     * was when it is closed.
     */
    public Cursor getItem(int position) {
        if (getCursor() != null && !getCursor().isClosed()) {
            getCursor().moveToPosition(position);
        }
        return getCursor();
    }

    @Override
    public void onBindViewHolder(NewspaperHolder viewHolder, Cursor cursor) {
        Newspaper newspaper = NewspaperDb.cursorToNewspaper(cursor);

        // A null mStateSelected ends this test early, so the state lists are never read when they
        // were not supplied.
        if (newspaper.getUsState() != null && newspaper.getUsState().length() > 0 &&
                (mStateSelected != null &&
                (mStateSelected.equals(getContext().getString(R.string.states_all)) ||
                mStateSelected.equals(getContext().getString(R.string.states_top))))) {
            List<String> stateValues = Arrays.asList(newspaper.getUsState().
                    split("\\s*,\\s*"));
            String states = "";
            boolean first = true;

            for (String item : stateValues) {
                // Only two-character entries count. For "CA, ZZZ" just "CA" passes, and if it sits
                // at index 4 of the values list it becomes the name at index 4 of the names list;
                // a code not in the list is shown as it is.
                if (item.length() == 2) {
                    int index = mUSStateValues.indexOf(item);
                    if (index != -1) {
                        item = mUSStateNames.get(index);
                    }
                    if (first)
                        states = states + item;
                    else
                        states = states + ", " + item;
                    first = false;
                }
            }
            // All three text views are set in every branch because holders are reused and would
            // otherwise keep the previous row's text.
            if (states.length() > 0) {
                viewHolder.titleOneRowView.setText("");
                viewHolder.titleTwoRowsView.setText(newspaper.getName());
                viewHolder.subtitleView.setText(states);
            } else {
                viewHolder.titleOneRowView.setText(newspaper.getName());
                viewHolder.titleTwoRowsView.setText("");
                viewHolder.subtitleView.setText("");
            }
        } else {
            viewHolder.titleOneRowView.setText(newspaper.getName());
            viewHolder.titleTwoRowsView.setText("");
            viewHolder.subtitleView.setText("");
        }

        if (((NewspaperApplication) getContext().getApplicationContext()).isWorldNewspaperVersion()
                && mShowFlags) {
            String imageName = "flag_" + newspaper.getCountry()
                    .toLowerCase(Locale.ENGLISH);
            int imageId = getContext().getResources()
                    .getIdentifier(imageName, "drawable", getContext().getPackageName());
            if (imageId > 0) {
                viewHolder.flagView.setImageResource(imageId);
            } else {
                // Uses a blank flag when no drawable matches the lowercased country code.
                viewHolder.flagView.setImageResource(R.drawable.flag_empty);
            }
        } else {
            viewHolder.flagView.setLayoutParams(mLayoutParams);
            viewHolder.flagView.setImageResource(0);
        }
    }

    @Override
    public NewspaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; RecyclerView attaches the view itself.
        View itemView = View.inflate(parent.getContext(), R.layout.list_item, null);
        return new NewspaperHolder(itemView);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    class NewspaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        ImageView flagView;
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;

        NewspaperHolder(View itemView) {
            super(itemView);
            flagView = (ImageView) itemView.findViewById(R.id.flag);
            titleOneRowView = (TextView) itemView.findViewById(R.id.title_one_row);
            titleTwoRowsView = (TextView) itemView.findViewById(R.id.title_two_rows);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener(NewspaperHolder.this);
            itemView.setOnLongClickListener(NewspaperHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while updates are pending,
                // and the listener receives that value.
                mClickListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                mClickListener.onLongClick(view, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
