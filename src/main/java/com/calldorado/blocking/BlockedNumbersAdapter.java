/*
 * Lists saved block entries in a RecyclerView, lets the user delete each one with its cancel
 * button, and narrows the list as the user types a search. The adapter keeps two lists: the full
 * list passed in and the list actually shown. They start as the same object and become separate
 * once the filter publishes a result. A deletion goes to BlockDbHandler first and then removes the
 * entry from both lists under a lock on the full list, the same lock the filter takes when it
 * copies that list on its worker thread.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlockedNumbersAdapter extends RecyclerView.Adapter<BlockedNumbersAdapter.ViewHolder> implements
        Filterable {

    private static final String TAG = BlockedNumbersAdapter.class.getSimpleName();
    private Context context;
    private List<BlockObject> blockList;
    /**
     * Rows currently shown; null after a filter run with a null constraint, which getItemCount
     * treats as zero rows.
     */
    private List<BlockObject> filteredList = null;
    private Filter filter;

    public BlockedNumbersAdapter(Context context, List<BlockObject> blockList) {
        Logger.logDebug(TAG, "Size of list = " + blockList.size());
        this.context = context;
        this.blockList = blockList;
        // Because both fields hold the same list until the first filter result is published, the
        // second remove in the cancel handler finds nothing left to remove.
        filteredList = blockList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.cdo_item_blocked, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        final BlockObject object = filteredList.get(i);


        String blockType = "";
        // Types 1 and 5 show getNumber in the header; other types hide it with INVISIBLE, so the
        // row keeps its layout space.
        if (object.getType() == 1 || object.getType() == 5) {
            viewHolder.header.setText(object.getNumber());
            viewHolder.header.setVisibility(View.VISIBLE);
        } else {
            viewHolder.header.setVisibility(View.INVISIBLE);
        }
        // The number line reads "+<id> <name>" when the id is non-empty, e.g. id "45" and name
        // "12345678" give "+45 12345678"; with an empty id only the name is shown.
        String number = "";
        if (!TextUtils.isEmpty(object.getId())) {
            number = "+" + object.getId() + " ";
        }
        number += object.getName();
        viewHolder.number.setText(number);

        // Types 2 and 5 share the single-contact label; a type outside 1 to 5 leaves the label
        // blank.
        switch (object.getType()) {
            case 1:
                blockType = LocalizedStrings.getInstance(context).hiddenNumberLabel;
                break;
            case 2:
                blockType = LocalizedStrings.getInstance(context).singleContactLabel;
                break;
            case 3:
                blockType = LocalizedStrings.getInstance(context).countryLabel;
                break;
            case 4:
                blockType = LocalizedStrings.getInstance(context).prefixLabel;
                break;
            case 5:
                blockType = LocalizedStrings.getInstance(context).singleContactLabel;
                break;
        }

        viewHolder.type.setText(blockType);
        // The listener captures this row's object and is replaced on every bind, so a tap deletes
        // the entry the recycled holder currently shows.
        viewHolder.cancel.setOnClickListener(v -> {
            BlockDbHandler.getInstance(context).delete(object);
            // Locking on the full list keeps the filter from copying it halfway through a removal.
            synchronized (blockList) {
                blockList.remove(object);
                filteredList.remove(object);
            }
            // A full refresh is used because the removed item's position in the shown list is not
            // tracked here.
            notifyDataSetChanged();
            Logger.logDebug(TAG, "listsize = " + filteredList.size());
        });


        ViewUtil.setRipple(context, viewHolder.cancel, true,
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filteredList == null ? 0 : filteredList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView header, number, type;

        public SvgFontView cancel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.item_blocked_header);
            number = itemView.findViewById(R.id.item_blocked_number);
            type = itemView.findViewById(R.id.item_blocked_type);
            cancel = itemView.findViewById(R.id.item_blocked_cancel);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "name=" + header.getText() +
                    ", number=" + number.getText() +
                    ", blockType=" + type.getText() +
                    ", svgView=" + cancel.getText() +
                    '}';
        }
    }

    @Override
    public Filter getFilter() {
        if (filter != null) {
            return filter;
        }
        // Filter runs performFiltering on a background thread and publishResults on the UI thread,
        // which is why the full list is copied under its lock rather than iterated directly.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Logger.logDebug(TAG, "performFiltering()    constraint = " + constraint);
                // Remove + or 0 from constraint
                boolean next;
                // Strips every leading '+' or '0', so "+0045 12" becomes "45 12"; a constraint
                // made only of these characters, such as "00", ends as the empty string.
                do {
                    next = false;
                    if (constraint != null && constraint.length() != 0) {
                        if (constraint.charAt(0) == '+' || constraint.charAt(0) == '0') {
                            next = true;
                            if (constraint.length() > 1) {
                                constraint = constraint.subSequence(1,
                                        constraint.length());
                            } else {
                                constraint = "";
                                next = false;
                            }
                        }
                    }
                } while (next);
                FilterResults results = new FilterResults();
                List<BlockObject> snapshot;
                synchronized (blockList) {
                    snapshot = new ArrayList<>(blockList);
                }
                List<BlockObject> FilteredArrayNames = new ArrayList<>(snapshot.size());
                // A null constraint leaves the results with null values, which publishResults
                // turns into zero shown rows; an empty constraint passes the startsWith checks.
                if (constraint != null) {

                    // search content in block list
                    for (BlockObject object : snapshot) {

                        // An entry matches when its number starts with the constraint (both
                        // lower-cased), its name starts with the lower-cased constraint, or its id
                        // contains the constraint anywhere; e.g. constraint "45" keeps an entry
                        // with id "45" even if its name starts with other digits.
                        if ((object.getNumber() != null && object.getNumber()
                                .toLowerCase(Locale.ENGLISH).startsWith(((String) constraint)
                                        .toLowerCase()))
                                || object.getName()
                                .startsWith(((String) constraint).toLowerCase())
                                || object.getId().contains(((String) constraint).toLowerCase())) {
                            FilteredArrayNames.add(object);
                        }
                    }

                    results.values = FilteredArrayNames;
                    results.count = FilteredArrayNames.size();

                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here the shown list is separate from the full one, so a deletion must
                // remove from both, as the cancel handler does.
                filteredList = (ArrayList<BlockObject>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }


}
