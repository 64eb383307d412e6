/*
 * Shows an AdProfileList as editable rows of an ad waterfall: each row names the provider and lets
 * the user drag it, delete it and toggle three flags that are written straight into the
 * AdProfileModel at that row. The list object comes from the caller and is changed in place by
 * deletes, drag moves, swipe dismissal and clear. A viewType given to the constructor picks one
 * row layout for the whole list, and type 1 also shows a colored request status. Pressing a row's
 * handle hands its holder to the ViewHolderCallback, and onItemMoved and onItemDismissed are the
 * DragSwipeListener hooks that apply the drag or swipe result.
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DragSwipeListener;
import app.core.ViewHolderCallback;
import app.core.Logger;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.android.R;

import java.util.Collections;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements DragSwipeListener {

    private static final String TAG = RecyclerListAdapter.class.getSimpleName();
    private AdProfileList items;
    private final ViewHolderCallback listener;
    private Context context;
    /**
     * 0 selects cdo_item_waterfall for every row; any other value selects cdo_item_waterfall2 and
     * turns on the status display in onBindViewHolder.
     */
    private int viewType;


    public RecyclerListAdapter(Context context, AdProfileList items, ViewHolderCallback listener, int viewType) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ItemViewHolder holder;
        // This parameter comes from getItemViewType, which returns only 0 or 1 based on the field.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall, parent, false);
            holder = new ItemViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cdo_item_waterfall2, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        if (viewType == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {


        AdProfileModel adProfileModel = items.get(position);

        holder.textView.setText(adProfileModel.getProvider());

        // On finger down the holder is handed to the listener so it can start a drag; returning
        // false lets the touch go on to other handlers.
        holder.dragHandle.setOnTouchListener((view, motionEvent) -> {

            if (MotionEventCompat.getActionMasked(motionEvent) ==
                    MotionEvent.ACTION_DOWN) {
                listener.onViewHolderReady(holder);
            }
            return false;
        });


        holder.deleteButton.setOnClickListener(view -> {
            // Reads the holder's current position instead of the bound one because removals and
            // moves shift rows without rebinding them; NO_POSITION means the row is already on its
            // way out.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            items.remove(holder.getAdapterPosition());
            notifyItemRemoved(holder.getAdapterPosition());
        });

        // Each listener is replaced before its checkbox is set, so on a recycled holder setChecked
        // cannot fire the previous row's listener and write into the wrong model.
        holder.nfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (items != null) {

                    // The position is read at tap time, so the flag lands on the model now shown
                    // in this row even after moves.
                    items.get(holder.getAdapterPosition()).setFill(b);
                }
            }
        });

        holder.getNfCheckBox().setChecked(adProfileModel.isFill());
        holder.testAdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (items != null) {
                    items.get(holder.getAdapterPosition()).setUseTestAdunit(b);
                }
            }
        });
        holder.testAdCheckBox.setChecked(adProfileModel.isUseTestAdunit(context));

        holder.nfCheckBox.setChecked(adProfileModel.isFill());

        // Status coloring: text containing "SUCCESS" is green, text containing "NOT" or "nofill"
        // uses progress_bar_interstitial, and anything else is replaced by an error prompt whose
        // tap opens a dialog with the full status. The status must be non-null, since contains is
        // called on it.
        if (viewType == 1) {
            String status = items.get(holder.getAdapterPosition()).getRequestStatus();

            holder.statusText.setText(status);
            // Clears a click listener left from an earlier binding of this recycled holder, so
            // only error rows open the dialog.
            holder.statusText.setOnClickListener(null);
            String requestStatus = status;

            // The checks run in this order, so a status containing both "SUCCESS" and "NOT" is
            // shown green.
            if (requestStatus.contains("SUCCESS")) {
                holder.statusText.setTextColor(Color.GREEN);
            } else if (requestStatus.contains("NOT") || requestStatus.contains("nofill")) {
                holder.statusText.setTextColor(context.getResources().getColor(R.color.progress_bar_interstitial));
            } else {
                holder.statusText.setText("ERROR\nTap for details");
                holder.statusText.setTextColor(Color.RED);
                holder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog alertDialog =new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Error");
                        // The status is read again at tap time, so the dialog shows the model that
                        // is in this row at that moment.
                        alertDialog.setMessage(items.get(holder.getAdapterPosition()).getRequestStatus());
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                });
            }
        }

        holder.getTestAdCheckBox().setChecked(adProfileModel.isUseTestAdunit(context));

        holder.getNetworkCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (items != null) {

                    items.get(holder.getAdapterPosition()).setTestNetwork(b);
                }
            }
        });

        holder.getNetworkCheckBox().setChecked(adProfileModel.isTestNetwork());

    }

    @Override
    public void onItemDismissed(int position) {
        // Removes from the caller's list and notifies the exact position so only that row animates
        // out.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMoved(int initialPosition, int finalPosition) {
        // Swapping matches notifyItemMoved only when the two positions are neighbours, as with
        // step-by-step drag callbacks; for positions further apart the list order and the shown
        // order would differ.
        Collections.swap(items, initialPosition, finalPosition);
        notifyItemMoved(initialPosition, finalPosition);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list reference and redraws every row; later edits go into the new list, not the
     * old one.
     */
    public void updateItems(AdProfileList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear() {
        // Removes from the front size times, emptying the caller's list, then sends one range
        // notification for all rows; items must not be null here.
        int size = items.size();
        if (size > 0) {
            Logger.logDebug(TAG, "Clearing size is " + size);
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Looks up the row's child views once per inflated row; the checkboxes are reached through
     * getters and the rest through public fields.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageView dragHandle;
        public TextView deleteButton;
        private CheckBox nfCheckBox;
        private CheckBox testAdCheckBox;
        private CheckBox networkCheckBox;
        public TextView statusText;

        public ItemViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            deleteButton = view.findViewById(R.id.delete);
            dragHandle = view.findViewById(R.id.handle);
            nfCheckBox = view.findViewById(R.id.item_waterfall_nf_cb);
            testAdCheckBox = view.findViewById(R.id.item_waterfall_test_ad_cb);
            statusText = view.findViewById(R.id.item_waterfall_status);
            networkCheckBox = view.findViewById(R.id.item_waterfall_network_cb);
        }

        public CheckBox getNfCheckBox() {
            return nfCheckBox;
        }

        public CheckBox getTestAdCheckBox() {
            return testAdCheckBox;
        }

        public CheckBox getNetworkCheckBox() {
            return networkCheckBox;
        }
    }
}
