package app.core;

/**
 * The row gestures DragSwipeCallback reports: a row swiped away, and a row dragged from one
 * adapter position to another.
 */
public interface DragSwipeListener {

	void onItemDismissed(int position);

	void onItemMoved(int fromPosition, int toPosition);

}
