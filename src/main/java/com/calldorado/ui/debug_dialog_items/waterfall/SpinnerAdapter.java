/*
 * Spinner adapter over a list of zone names whose last entry acts as an "add new zone" item. The
 * closed spinner shows only the name, while drop-down rows show a delete control and the last row
 * becomes a green "+" row. Every tap, on a delete control or anywhere on the last row, goes to the
 * same OnDeleteClickListener with the row position, so the listener tells adding from deleting by
 * checking for the last index.
 */
package com.calldorado.ui.debug_dialog_items.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.android.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {
    final int resource;
    final Context context;
    final LayoutInflater layoutInflater;
    final List<String> items;
    final OnDeleteClickListener listener;

    /**
     * The raw list is passed to ArrayAdapter and also kept in items, which both view methods read
     * directly.
     */
    public SpinnerAdapter(@NonNull Context context, int resource, List objects, OnDeleteClickListener onDeleteClickListener) {
        super(context, resource, 0, objects);
        this.context = context;
        this.resource = resource;
        this.items = objects;
        layoutInflater = LayoutInflater.from(context);
        this.listener = onDeleteClickListener;

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on each call; convertView is never reused.
        View mySpinner = layoutInflater.inflate(resource, parent, false);

        TextView name = mySpinner
                .findViewById(R.id.zone_name);
        name.setText(items.get(position));
        TextView delete = mySpinner.findViewById(R.id.delete_zone);

        // The last entry's own text is replaced by "Add a new zone", so whatever string is stored
        // there never shows in the drop-down. With 3 entries, position 2 is the add row.
        if (position == items.size() - 1) {
            delete.setText("+");
            delete.setTextColor(Color.GREEN);
            name.setTextColor(Color.GREEN);
            name.setText("Add a new zone");
            mySpinner.setOnClickListener(v -> listener.onDeleteClicked(position));
        }
        // Set on every row, the last one included, so on the last row both the "+" and the whole
        // row report position size - 1.
        delete.setOnClickListener(v -> {
            listener.onDeleteClicked(position);
        });
        return mySpinner;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View mySpinner = layoutInflater.inflate(resource, parent, false);

        TextView name = mySpinner
                .findViewById(R.id.zone_name);
        name.setText(items.get(position));
        TextView delete = mySpinner.findViewById(R.id.delete_zone);
        // The delete control is hidden in the closed spinner, so no tap there can reach the
        // listener.
        delete.setVisibility(View.GONE);


        return mySpinner;
    }

    public interface OnDeleteClickListener {
        /**
         * Receives the tapped row's position: the last position means add, any other position
         * means delete.
         */
        void onDeleteClicked(int position);
    }
}
