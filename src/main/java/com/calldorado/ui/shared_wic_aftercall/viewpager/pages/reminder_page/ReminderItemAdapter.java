/*
 * Shows reminder notes from a NoteList as rows with a colour dot, title, time and date, then adds
 * one footer row at the end. The position equal to the store size is the footer. It uses view type
 * 1 and is built from the same layout with every child hidden. Tapping a row or its delete icon
 * passes the holder's current adapter position to ItemActionListener, which does the actual
 * editing or deleting.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.core.NoteItem;
import app.core.NoteList;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderItemAdapter extends RecyclerView.Adapter<ReminderItemAdapter.ReminderViewHolder> {
    private NoteList reminderStore;
    private Context context;
    private ItemActionListener actionListener;

    public interface ItemActionListener {
        void onEditClicked(int itemIndex);

        void onDeleteClicked(int itemIndex);
    }

    /**
     * Caches the row's views and tints them with the customization text colour. The title gets the
     * full colour, and the secondary text and icons get alpha 95 out of 255.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView dateTv;
        private TextView timeTv;
        private ImageView reminderColorTv;
        private ConstraintLayout root;
        private ImageView deleteIv;
        private AppCompatImageView timeIcon;
        private AppCompatImageView dateIcon;


        public ReminderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.cdo_reminder_page_adapter_title);
            timeTv = itemView.findViewById(R.id.cdo_reminder_adapter_time_text);
            dateTv = itemView.findViewById(R.id.cdo_reminder_adapter_date_text);
            reminderColorTv = itemView.findViewById(R.id.cdo_reminder_page_adapter_color);
            root = itemView.findViewById(R.id.root);
            deleteIv = itemView.findViewById(R.id.cdo_reminder_adapter_delete_ic);
            timeIcon = itemView.findViewById(R.id.cdo_reminder_adapter_time_icon);
            dateIcon = itemView.findViewById(R.id.cdo_reminder_adapter_date_icon);


            // Uses the outer adapter's context field, so holders can only be built through an
            // adapter instance.
            int color = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();

            titleTv.setTextColor(color);
            timeTv.setTextColor(ColorUtils.setAlphaComponent(color, 95));
            dateTv.setTextColor(ColorUtils.setAlphaComponent(color, 95));

            deleteIv.setColorFilter(ColorUtils.setAlphaComponent(color, 95));

            timeIcon.setColorFilter(ColorUtils.setAlphaComponent(color, 95));
            dateIcon.setColorFilter(ColorUtils.setAlphaComponent(color, 95));



        }
    }

    /**
     * Reuses the item layout but hides every child, including root, so the row takes up no visible
     * content.
     */
    public class FooterViewHolder extends ReminderViewHolder {

        private Space space;

        public FooterViewHolder(View v) {
            super(v);
            super.titleTv.setVisibility(View.GONE);
            super.timeTv.setVisibility(View.GONE);
            super.dateTv.setVisibility(View.GONE);
            super.reminderColorTv.setVisibility(View.GONE);
            super.root.setVisibility(View.GONE);
            super.deleteIv.setVisibility(View.GONE);
            super.timeIcon.setVisibility(View.GONE);
            super.dateIcon.setVisibility(View.GONE);


            this.space = new Space(context);
            space.setMinimumHeight(CustomizationUtil.convertDpToPixel(15, context));

        }


    }

    public ReminderItemAdapter(Context context, NoteList reminderStore, ItemActionListener actionListener) {
        this.reminderStore = reminderStore;
        this.context = context;
        this.actionListener = actionListener;
    }


    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {

            // Type 1 comes from getItemViewType and marks the footer position.
            if (viewType == 1) {
                View view = layoutInflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
                return new FooterViewHolder(view);
            }

            View view = layoutInflater.inflate(R.layout.cdo_reminder_page_adapter_item, parent, false);
            return new ReminderViewHolder(view);

        }
        return new ReminderViewHolder(null);


    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {

        // The footer position gets no data and no listeners.
        if (position != reminderStore.size()) {
            NoteItem reminder = (NoteItem) reminderStore.get(position);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(reminder.getColor());
            holder.reminderColorTv.setBackground(gradientDrawable);
            holder.titleTv.setText(reminder.getTitle());
            holder.timeTv.setText(formatTime(reminder.getDate()));
            holder.dateTv.setText(StringUtil.getPrettyDate(context, reminder.getDate()));
            // Reads the adapter position at click time, not the bound position, so the index stays
            // correct after inserts or removals. It can be -1 if the holder is no longer bound.
            holder.root.setOnClickListener(view -> {
                actionListener.onEditClicked(holder.getAdapterPosition());
            });

            ViewUtil.setRipple(context, holder.deleteIv, true);

            holder.deleteIv.setOnClickListener(view -> {
                actionListener.onDeleteClicked(holder.getAdapterPosition());
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only the index equal to the store size is the footer. Every other position keeps the
        // default type 0.
        if (position == reminderStore.size()) {
            return 1;
        }
        return super.getItemViewType(position);

    }

    @Override
    public int getItemCount() {
        // A null store shows no rows. Otherwise the count is the size plus one for the footer,
        // e.g. 0 notes give 1 row and 3 notes give 4.
        return reminderStore != null ? (reminderStore.size() == 0 ? 1 : reminderStore.size() + 1) : 0;
    }

    public String formatTime(long time) {
        // Uses a 24-hour clock in the default locale, e.g. 14:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String returnString = dateFormat.format(new Date(time));
        return returnString;
    }

    public void addItem(NoteItem item) {
        reminderStore.add(item);
        notifyItemInserted(0);
    }

    public NoteItem getItem(int position) {
        // Returns null for the footer index and any out-of-range position.
        if (position >= 0 && position < reminderStore.size()) {
            return (NoteItem) reminderStore.get(position);
        }
        return null;
    }
}
