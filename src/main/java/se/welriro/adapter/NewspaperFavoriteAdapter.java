/*
 * Shows favourite newspapers in a RecyclerView and lets them be reordered by dragging a grip
 * handle. setListContent installs the in-memory list, and onItemMove swaps entries when the touch
 * helper reports a move. persistChanges then writes each entry's list position to the favourites
 * database as its sort id, from a background task. Row text and flags follow the same rules as the
 * other newspaper adapters: a US state subtitle only for the "all" or "top" choice, and a flag
 * only in the world-newspaper build with flags enabled. The grip shows only while the hosting
 * activity is in action mode.
 */
package se.welriro.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import se.welriro.NewspaperActivity;
import se.welriro.NewspaperApplication;
import se.welriro.R;
import se.welriro.common.view.GripView;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.ItemTouchHelperAdapter;
import se.welriro.itemtouchhelper.ItemTouchHelperViewHolder;
import se.welriro.itemtouchhelper.OnStartDragListener;

public class NewspaperFavoriteAdapter extends RecyclerView.Adapter<NewspaperFavoriteAdapter.NewspaperHolder>
        implements ItemTouchHelperAdapter {

    private ArrayList<Newspaper> mNewspapers = new ArrayList<Newspaper>();
    private Context mContext;
    private ItemClickListener mClickListener;

    private List<String> mUSStateNames;
    private List<String> mUSStateValues;
    private String mStateSelected;
    private boolean mShowFlags;
    /**
     * Called when a grip is pressed, so a drag can start for that holder.
     */
    private final OnStartDragListener mDragStartListener;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);

    public NewspaperFavoriteAdapter(Context context, OnStartDragListener dragListener,
                                    List<String> usStateNames,
                                    List<String> usStateValues,
                                    String stateSelected) {
        mContext = context;
        mDragStartListener = dragListener;
        mUSStateNames = usStateNames;
        mUSStateValues = usStateValues;
        mStateSelected = stateSelected;
        mShowFlags = PreferenceHandler.showFlags(null, mContext);
    }

    @Override
    public int getItemCount() {
        return mNewspapers.size();
    }

    public Newspaper getItem(int position) {
        // Returns null instead of throwing when the position is outside the list, for example -1
        // from a holder with no adapter position.
        Newspaper newspaper = null;
        try {
            newspaper = mNewspapers.get(position);
        } catch (IndexOutOfBoundsException iofe) {
        }
        return newspaper;
    }

    @Override
    public void onBindViewHolder(final NewspaperHolder holder, int position) {
        Newspaper newspaper = mNewspapers.get(position);
        // A null mStateSelected skips the subtitle without reading the state lists.
        if (newspaper.getUsState() != null && newspaper.getUsState().length() > 0 &&
                (mStateSelected != null &&
                (mStateSelected.equals(mContext.getString(R.string.states_all)) ||
                mStateSelected.equals(mContext.getString(R.string.states_top))))) {
            List<String> stateValues = Arrays.asList(newspaper.getUsState().
                    split("\\s*,\\s*"));
            String states = "";
            boolean first = true;

            for (String item : stateValues) {
                // After splitting on commas only two-character codes remain, so "NY , CA" yields
                // "NY" and "CA". A code missing from mUSStateValues is shown as it is, and names
                // are joined with ", ".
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
            // Every branch sets all three text views, because holders are reused across rows.
            if (states.length() > 0) {
                holder.titleOneRowView.setText("");
                holder.titleTwoRowsView.setText(newspaper.getName());
                holder.subtitleView.setText(states);
            } else {
                holder.titleOneRowView.setText(newspaper.getName());
                holder.titleTwoRowsView.setText("");
                holder.subtitleView.setText("");
            }
        } else {
            holder.titleOneRowView.setText(newspaper.getName());
            holder.titleTwoRowsView.setText("");
            holder.subtitleView.setText("");
        }

        if (((NewspaperApplication) mContext.getApplicationContext()).isWorldNewspaperVersion()
                && mShowFlags) {
            String imageName = "flag_" + newspaper.getCountry()
                    .toLowerCase(Locale.ENGLISH);
            int imageId = mContext.getResources()
                    .getIdentifier(imageName, "drawable", mContext.getPackageName());
            if (imageId > 0) {
                holder.flagView.setImageResource(imageId);
            } else {
                holder.flagView.setImageResource(R.drawable.flag_empty);
            }
        } else {
            // Zero-size params remove the flag's space, and resource 0 clears the image.
            holder.flagView.setLayoutParams(mLayoutParams);
            holder.flagView.setImageResource(0);
        }

        // A new listener is set on each bind so that it refers to the holder being bound.
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the grip's own touch handling
                // still runs.
                return false;
            }
        });
        // The context must be a NewspaperActivity. Rows bound while its mActionMode is set show
        // the grip and others hide it; rows already on screen keep their state until they are
        // bound again.
        if (((NewspaperActivity) mContext).mActionMode == null) {
            holder.dragView.setVisibility(View.GONE);
        } else {
            holder.dragView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NewspaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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

    /**
     * Keeps the given list rather than a copy, so later moves reorder the caller's list. Every row
     * is redrawn.
     */
    public void setListContent(ArrayList<Newspaper> newspapers) {
        mNewspapers = newspapers;
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries, so a move from 2 to 3 swaps them. Returning true reports the
        // move as done.
        Collections.swap(mNewspapers, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    class NewspaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, ItemTouchHelperViewHolder {

        ImageView flagView;
        TextView titleOneRowView;
        TextView titleTwoRowsView;
        TextView subtitleView;
        GripView dragView;

        NewspaperHolder(View itemView) {
            super(itemView);
            flagView = (ImageView) itemView.findViewById(R.id.flag);
            titleOneRowView = (TextView) itemView.findViewById(R.id.title_one_row);
            titleTwoRowsView = (TextView) itemView.findViewById(R.id.title_two_rows);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            dragView = (GripView) itemView.findViewById(R.id.drag);
            // Taps and long presses anywhere on the row go to the adapter's listener.
            itemView.setOnClickListener(NewspaperHolder.this);
            itemView.setOnLongClickListener(NewspaperHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // Passes RecyclerView.NO_POSITION when the holder has no current position.
                mClickListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                mClickListener.onLongClick(view, getAdapterPosition());
            }
            // Consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    public void persistChanges() {
        PersistSortOrderTask persistSortOrder = new PersistSortOrderTask();
        // The task gets the live list, so the saved order is whatever the list holds when the
        // background loop reads it.
        persistSortOrder.execute(mNewspapers);
    }

    private class PersistSortOrderTask extends AsyncTask<ArrayList<Newspaper>, Void, String> {

        @Override
        protected String doInBackground(ArrayList<Newspaper>... params) {
            // Sort ids follow list order from zero: for A, B, C the ids become 0, 1 and 2.
            int sortId = 0;

            for (Newspaper newspaper : params[0]) {
                NewspaperFavoriteDb.updateSortId(mContext, newspaper.getId(), sortId);
                sortId ++;
            }
            return "OK";
        }
    }
}
