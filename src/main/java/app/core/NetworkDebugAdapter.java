/*
 * Shows a NetworkModelList in a RecyclerView, one row per entry, with the callback type, optional
 * network and additional info, and a formatted time. The adapter holds the list by reference.
 * setNetworkModels swaps in a new list and triggers a full rebind, and getItemCount treats a null
 * list as empty. Each row's four TextViews are looked up once in the holder and reused on every
 * bind.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

public class NetworkDebugAdapter extends RecyclerView.Adapter<NetworkDebugAdapter.NetworkViewHolder> {
    private Context context;
    private NetworkModelList networkModels;

    public NetworkDebugAdapter(Context context, NetworkModelList networkModels) {
        this.context = context;
        this.networkModels = networkModels;
    }

    @NonNull
    @Override
    public NetworkDebugAdapter.NetworkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. Passing parent
        // still lets the row's layout params resolve against it.
        View v = LayoutInflater.from(context).inflate(R.layout.cdo_item_debug_network,parent,false);

        return new NetworkDebugAdapter.NetworkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NetworkDebugAdapter.NetworkViewHolder holder, int position) {
        holder.callbackText.setText("Callback: " + networkModels.get(position).getCallbackType());
        // Rows are recycled, so each optional line is explicitly shown or set to GONE. Without the
        // else branches, a holder reused for an entry lacking info would keep the previous entry's
        // text.
        if(networkModels.get(position).getNetworkInfo() != null) {
            holder.setViewVisible(holder.networkInfoText, true);
            holder.networkInfoText.setText("Network info: " + networkModels.get(position).getNetworkInfo());
       } else {
                holder.setViewVisible(holder.networkInfoText, false);
            }
        if(networkModels.get(position).getAdditionalInfo() != null) {
            holder.setViewVisible(holder.additionalInfoText, true);
            holder.additionalInfoText.setText("Additional info: " + networkModels.get(position).getAdditionalInfo());
        } else {
            holder.setViewVisible(holder.additionalInfoText, false);
        }
        holder.timestampText.setText("Time: " + networkModels.get(position).formatTime());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never called and never
        // dereferences it.
        return networkModels == null ? 0 : networkModels.size();
    }

    public void setNetworkModels(NetworkModelList models) {
        networkModels = models;
        // Replaces the list without diffing and redraws every row. The caller still holds the same
        // list object, so later changes to that object need another notify call to appear.
        notifyDataSetChanged();
    }

    public NetworkModelList getNetworkModels() {
        return networkModels;
    }

    public class NetworkViewHolder extends RecyclerView.ViewHolder {
        private TextView callbackText;
        private TextView networkInfoText;
        private TextView additionalInfoText;
        private TextView timestampText;

        public NetworkViewHolder(View itemView) {
            super(itemView);

            callbackText = itemView.findViewById(R.id.item_debug_network_callback_tv);
            networkInfoText = itemView.findViewById(R.id.item_debug_network_info_tv);
            additionalInfoText = itemView.findViewById(R.id.item_debug_network_additional_tv);
            timestampText = itemView.findViewById(R.id.item_debug_network_timestamp_tv);
        }

        /**
         * Skips null views, which findViewById returns when the layout lacks the id. GONE also
         * removes the view's space from the row, unlike INVISIBLE.
         */
        public void setViewVisible(View v, boolean visible) {
            if(v != null) {
                if(visible) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }
}
