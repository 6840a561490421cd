package se.welriro.itemtouchhelper;

/**
 * An adapter whose rows can be moved or dismissed by an ItemTouchHelper.
 */
public interface ItemTouchHelperAdapter {

	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
