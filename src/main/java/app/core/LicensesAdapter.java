/*
 * Shows a list of LicenseItem titles in a RecyclerView, one inflated row per item, and forwards
 * row taps to an ItemClickListener with the tapped adapter position. Each new row gets a ripple
 * background tinted with the accent colour from the CalldoradoApplication instance, which the
 * constructor fetches once.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

import java.util.List;

public class LicensesAdapter extends RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder> {


    private Context context;
    /**
     * The list is kept by reference, so changes made to it elsewhere show up only after the
     * adapter is notified.
     */
    private List<LicenseItem> items;
    private LicensesAdapter.ItemClickListener listener;
    private CalldoradoApplication app;


    public LicensesAdapter(Context context, List<LicenseItem> items, LicensesAdapter.ItemClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
        app = CalldoradoApplication.getInstance(context);

    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        private LicensesAdapter.ItemClickListener listener;

        public LicenseViewHolder(View view, LicensesAdapter.ItemClickListener listener) {
            super(view);
            // The holder itself handles clicks for the whole row view, so a tap anywhere on the
            // row reaches onClick.
            view.setOnClickListener(this);
            this.listener = listener;
            title = view.findViewById(R.id.license_title);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is
            // changing, and that value is passed to the listener as is.
            listener.onItemClick(v, this.getAdapterPosition());
        }
    }

    @Override
    @NonNull
    public LicensesAdapter.LicenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdo_activity_licenses_list_item, parent, false);
        LicensesAdapter.LicenseViewHolder licenseViewHolder = new LicensesAdapter.LicenseViewHolder(view, listener);
        ViewUtil.setRipple(context,licenseViewHolder.itemView,false, app.getColorCustomization().getAccentColor(context));
        return licenseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LicensesAdapter.LicenseViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
