/*
 * Adapts the rows of a Cursor to a RecyclerView. The item count comes from the cursor, and each
 * bind moves the cursor to the row's position before handing it to the subclass's two-argument
 * onBindViewHolder. swapCursor replaces the cursor and redraws the whole list.
 */
package se.welriro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a Cursor.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private Cursor mCursor;

    public CursorRecyclerViewAdapter(final Context context, final Cursor cursor) {
        mContext = context;
        mCursor = cursor;
    }

    public Context getContext() {
        return mContext;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor shows as an empty list instead of failing.
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(final VH viewHolder, final int position) {
        // A position the cursor cannot reach leaves the holder unbound.
        if (mCursor.moveToPosition(position)) {
            onBindViewHolder(viewHolder, mCursor);
        }
    }

    /**
     * Swaps in a new Cursor, returning the old one (not closed: the loader owns it).
     */
    public Cursor swapCursor(final Cursor newCursor) {
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
