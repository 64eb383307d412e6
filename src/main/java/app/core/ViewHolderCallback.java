/*
 * A callback with one method that receives a RecyclerView view holder.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {
    public void onViewHolderReady(RecyclerView.ViewHolder viewHolder);
}
