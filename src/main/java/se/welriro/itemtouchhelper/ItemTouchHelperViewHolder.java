package se.welriro.itemtouchhelper;

/**
 * A row told when its drag starts and ends.
 */
public interface ItemTouchHelperViewHolder {

	void onItemSelected();

	void onItemClear();
}
