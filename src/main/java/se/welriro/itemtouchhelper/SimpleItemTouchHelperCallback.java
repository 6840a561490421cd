/*
 * Lets an ItemTouchHelper reorder rows vertically by drag only. Each move is forwarded to the
 * adapter, and rows implementing ItemTouchHelperViewHolder are told when they are picked up and
 * released. Long press and swipe are both off, so a drag must be started by an explicit startDrag
 * call, such as one made through OnStartDragListener.
 */
package se.welriro.itemtouchhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Moves the rows of an ItemTouchHelperAdapter up and down; a drag starts only from the handle.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperAdapter mAdapter;

	public SimpleItemTouchHelperCallback(final ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
		// Up and down are drag directions; no swipe directions are given.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source,
			final RecyclerView.ViewHolder target) {
		// The adapter's answer tells ItemTouchHelper whether the row moved; false leaves it in
		// place.
		return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
		// Only a non-idle state such as a drag reports selection; the end of the drag reaches the
		// row through clearView.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
		// The superclass runs first, then the row is told the drag has ended.
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemClear();
		}
	}
}
