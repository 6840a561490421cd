package se.welriro.itemtouchhelper;

import android.support.v7.widget.RecyclerView;

/**
 * Starts a drag, as the handle of a row asks.
 */
public interface OnStartDragListener {

	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
