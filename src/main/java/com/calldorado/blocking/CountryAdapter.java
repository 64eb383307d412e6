/*
 * Shows countries with a flag emoji and dial code, reports the tapped country to a
 * CountryPickerListener, and narrows the list by name or dial code as the user types. Rows are
 * read from the shown list, which starts as the list passed in and is replaced by each published
 * filter result. The filter always searches the full list, so widening a search brings back rows
 * hidden earlier.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.data.Country;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> implements
        Filterable {

    private static final String TAG = CountryAdapter.class.getSimpleName();
    private Context context;
    private List<Country> countries;
    /**
     * Rows currently shown; null after filtering with a null constraint, which getItemCount counts
     * as zero.
     */
    private List<Country> filteredList = null;
    private CountryPickerListener mListener;
    private Filter filter;

    protected CountryAdapter(Context context, List<Country> countries,
            CountryPickerListener listener) {

        Logger.logDebug(TAG, "CountryAdapter()");
        this.context = context;
        this.countries = countries;
        filteredList = countries;
        mListener = listener;

    }

    /**
     * With the offset 127462 - 'A', "DK" gives code points 127465 and 127472, which render
     * together as that country's flag. A code shorter than two characters throws, and
     * onBindViewHolder catches it.
     */
    private String countryCodeToEmoji(String code) {
        // Maps each letter of the code onto its regional indicator symbol
        int OFFSET = 127462 - 'A';
        int firstChar = Character.codePointAt(code, 0) + OFFSET;
        int secondChar = Character.codePointAt(code, 1) + OFFSET;
        return new String(Character.toChars(firstChar))
                + new String(Character.toChars(secondChar));
    }

    @NotNull
    @Override
    public CountryHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cdo_item_country,
                viewGroup, false);
        return new CountryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull CountryHolder holder, int i) {

        final Country country = filteredList.get(i);
        Logger.logDebug(TAG, "onBindViewHolder()");

        // A name "Denmark" with dial code "45" shows as "Denmark (+45)"; with a null or empty code
        // only the name appears.
        if (country.getDialCode() != null && !country.getDialCode().equals("")) {
            String text = country.getName() + " (+" + country.getDialCode() + ")";

            holder.name.setText(text);

        } else {
            holder.name.setText(country.getName());
        }

        // Below API 23, or when the conversion throws, the flag view is left empty in this bind.
        holder.flag.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Upper-casing lets a code such as "dk" reach the regional indicators; a null code
                // or any other failure is caught and logged.
                String emoji = countryCodeToEmoji(country.getCountryCode().toUpperCase());
                holder.flag.setText(emoji);
            } catch (Exception e) {
                Logger.logDebug(TAG,
                        "Failed to show emoji flag for country: " + country.getName());
            }
        }

        // Each bind sets a new listener holding this row's country, so a recycled holder reports
        // the country it now shows.
        holder.itemView.setOnClickListener(v -> mListener.onCountryPicked(country));


        ViewUtil.setRipple(context, holder.itemView, false,
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
    }

    @Override
    public int getItemCount() {
        return filteredList == null ? 0 : filteredList.size();
    }

    @Override
    public Filter getFilter() {
        if (filter != null) {
            return filter;
        }
        // Built once and cached; performFiltering runs off the UI thread and publishResults runs
        // on it.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Logger.logDebug(TAG, "performFiltering()    constraint = " + constraint);
                // Remove + or 0 from constraint
                boolean next;
                // Leading '+' and '0' characters are stripped one by one, so "+045" searches for
                // "45".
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
                List<Country> filteredArrNames = new ArrayList<>(countries.size());
                // A null constraint leaves null values, which empties the shown list; an empty one
                // passes every startsWith check.
                if (constraint != null) {

                    // search content in country list
                    for (Country dataNames : countries) {

                        // Name matching ignores case, but the dial code is compared as is, so "45"
                        // matches dial codes "45" and "452" alike, and "den" matches "Denmark".
                        if (dataNames.getName().toLowerCase(Locale.ENGLISH)
                                .startsWith(((String) constraint).toLowerCase())
                                || dataNames.getDialCode()
                                .startsWith(((String) constraint).toLowerCase())) {
                            filteredArrNames.add(dataNames);
                        }
                    }

                    results.values = filteredArrNames;
                    results.count = filteredArrNames.size();

                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is now separate from the full one; filtering never changes the
                // full list.
                filteredList = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    static class CountryHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView flag;

        private AppCompatTextView name;

        CountryHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.item_country_flag);
            name = view.findViewById(R.id.item_country_name);
        }
    }
}
