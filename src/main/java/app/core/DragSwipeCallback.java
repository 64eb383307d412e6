/*
 * Turns RecyclerView touch gestures into calls on a DragSwipeListener. ItemTouchHelper asks
 * getMovementFlags which directions a row may move. It then reports each drag step through onMove
 * and each finished swipe through onSwiped, and both pass adapter positions on to the listener.
 */
package app.core;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps view types to drag directions and reports each gesture to a DragSwipeListener.
 */
public class DragSwipeCallback extends ItemTouchHelper.Callback {

    private final DragSwipeListener listener;

    public DragSwipeCallback(DragSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        // View type 0 drags vertically, type 1 drags horizontally, and any other type cannot move;
        // the swipe flags stay zero for every type, so no row offers a swipe direction.
        if (viewHolder.getItemViewType() == 0) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (viewHolder.getItemViewType() == 1) {
            dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            swipeFlags = 0;
        } else {
            dragFlags = 0;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder originalViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        listener.onItemMoved(originalViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, whatever the listener did
        // with it.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(viewHolder.getAdapterPosition());
    }
}
