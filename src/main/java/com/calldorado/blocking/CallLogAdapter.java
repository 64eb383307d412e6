/*
 * Shows call log entries with one checkbox each: checking a row stores a block entry for its
 * number, and unchecking removes it. normalizeNumber splits a raw number into a national part and
 * a dial code joined by ';'. isBlocked compares the national part with the stored entries' names,
 * and new entries are built from the same two parts. The block list is read from BlockDbHandler at
 * construction and read again after every insert or delete, so isBlocked sees the latest state.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.checkbox.CheckBoxMaterial;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {

    private List<CallLogObject> callLogList;
    private Context context;
    /**
     * Cached stored block entries; this list is replaced after each database change rather than
     * edited in place.
     */
    private List<BlockObject> blockList;
    private BlockDbHandler blockDbHandler;

    public CallLogAdapter(Context context, List<CallLogObject> callLogList) {
        this.callLogList = callLogList;
        this.context = context;

        blockList = loadBlockList();


    }

    private List<BlockObject> loadBlockList() {
        blockDbHandler = BlockDbHandler.getInstance(context);
        return blockDbHandler.getAll();
    }

    /**
     * True when some entry's name equals the national part; the dial code is not compared, so two
     * numbers differing only in dial code match the same entry. The ';' check skips results with
     * no split, such as null or a raw number.
     */
    private boolean isBlocked(String number) {
        boolean isBlocked = false;
        String countryNum = normalizeNumber(context, number);
        if (countryNum != null && !countryNum.isEmpty() && countryNum.contains(";")) {
            String[] parts = countryNum.split(";");
            for (BlockObject o : blockList) {
                Logger.logDebug("CallLogAdapter", "block number = " + o.getName());
                Logger.logDebug("CallLogAdapter", "Call log number = " + number);
                if (o.getName().equals(parts[0])) {
                    isBlocked = true;
                }
            }
        }
        return isBlocked;
    }


    /**
     * Returns "national;dialCode" or null. A number without a '+', "00" or '(' prefix is taken as
     * local and gets the SIM country's dial code, e.g. "12345678" with SIM code "45" gives
     * "12345678;45", or "12345678;" when there is no SIM country. Null or one-character input
     * gives null, as does a prefixed number whose code is not in the table.
     */
    public static String normalizeNumber(Context context, String number) {

        if (TelephonyUtil.countryCodeTableMap == null)
            loadCountryCodeTable();
        if (number == null || number.length() <= 1)
            return null;
        // The length check above guarantees two characters for substring(0, 2).
        if (number.charAt(0) != '+' && !(number.substring(0, 2)).equals("00")
                && number.charAt(0) != '(') {
            String llDialCode = "";
            if (TelephonyUtil.getSimCountry(context) != null) {
                try {
                    llDialCode = TelephonyUtil.getSimCountry(context).getDialCode();
                } catch (NullPointerException e) {
                    return number;
                }
            }
            return number + ";" + llDialCode;
        }
        // The first table entry whose code fits wins, so when one code is a prefix of another the
        // result follows the map's iteration order.
        Iterator<? extends Map.Entry<?, ?>> it = TelephonyUtil.countryCodeTableMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> pairs = it.next();
            String countryCode = pairs.getValue() + "";
            // E.g. "+4512345678" with code "45" gives "12345678;45".
            if (number.charAt(0) == '+' && number.length() > countryCode.length()
                    && (number.substring(1, 1 + countryCode.length())).equals(countryCode)) {
                return (number.substring(1 + countryCode.length()) + ";" + countryCode);
            }

            // E.g. "004512345678" with code "45" gives "12345678;45"; the length test keeps the
            // substring in bounds.
            if ((number.substring(0, 2)).equals("00") && number.length() > countryCode.length() + 1
                    && (number.substring(2, 2 + countryCode.length())).equals(countryCode)) {
                return (number.substring(2 + countryCode.length()) + ";" + countryCode);
            }

            // For "(+45)12345678" the code only has to appear somewhere before ')', and everything
            // after ')' becomes the national part: "12345678;45".
            if (number.charAt(0) == '(' && number.contains(")")
                    && number.length() > number.indexOf(')')
                    && number.substring(0, number.indexOf(')')).contains(countryCode)) {
                return (number.substring(number.indexOf(')') + 1) + ";" + countryCode);
            }
        }
        return null;
    }


    /**
     * Fills the static table shared through TelephonyUtil; normalizeNumber calls this only when
     * the table is null.
     */
    private static void loadCountryCodeTable() {
        PhoneCountryCodeHolder phoneCountryCodeHolder = new PhoneCountryCodeHolder();
        TelephonyUtil.countryCodeTableMap = phoneCountryCodeHolder.getCountryCodeTable();

    }

    @NonNull
    @Override
    public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.cdo_item_block_contact, viewGroup, false);
        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallLogViewHolder viewHolder, int i) {
        final CallLogObject callLogObject = callLogList.get(i);

        // Detaching the old listener first stops setChecked on a recycled holder from firing the
        // previous row's listener and inserting or deleting a block entry for the wrong number.
        viewHolder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
        viewHolder.checkBox.setChecked(callLogObject.isFlagged());
        viewHolder.number.setText(callLogObject.getNumber());
        viewHolder.number.setTextColor(
                CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        viewHolder.name.setText(callLogObject.getName());
        viewHolder.name.setTextColor(
                CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the new checkbox state and the stored state disagree, so checking
                // an already blocked number adds no duplicate.
                if (isChecked && !isBlocked(callLogObject.getNumber())) {
                    String countryNum = normalizeNumber(context, callLogObject.getNumber());

                    if (countryNum != null && !countryNum.isEmpty() && countryNum.contains(";")) {
                        // The -1 limit keeps a trailing empty dial code, so "12345678;" still
                        // yields two parts and parts[1] exists.
                        String[] parts = countryNum.split(";", -1);

                        int blockType;
                        // Entries with a caller name are stored as type 5 and others as type 2;
                        // BlockedNumbersAdapter gives both the single-contact label.
                        if (callLogObject.getName() != null && callLogObject.getName().length() > 0) {
                            blockType = 5;
                        } else {
                            blockType = 2;
                        }
                        StatsReceiver.broadcastStats(context, "call_blocking_calllog_save", null);
                        BlockObject object = new BlockObject(parts[1], parts[0], blockType,
                                callLogObject.getName());
                        blockDbHandler.insert(object);
                        blockList = loadBlockList();

                    }

                } else if (!isChecked && isBlocked(callLogObject.getNumber())) {
                    String countryNum = normalizeNumber(context, callLogObject.getNumber());

                    if (countryNum != null && !countryNum.isEmpty() && countryNum.contains(";")) {
                        String[] parts = countryNum.split(";", -1);
                        StatsReceiver.broadcastStats(context, "call_blocking_calllog_delete", null);
                        // The entry to delete is rebuilt from the normalized parts and the call
                        // log name, with type 2.
                        BlockObject object = new BlockObject(parts[1], parts[0], 2,
                                callLogObject.getName());
                        blockDbHandler.delete(object);
                        blockList = loadBlockList();
                    }
                }

            }
        });
        // Tapping the row toggles the checkbox, which runs the same listener as a direct tap.
        viewHolder.itemView.setOnClickListener(v -> viewHolder.checkBox.toggle());


        ViewUtil.setRipple(context, viewHolder.itemView, false,
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return callLogList.size();
    }

    public static class CallLogViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView name, number;
        private CheckBoxMaterial checkBox;
        public View itemView;
        public CallLogViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = itemView.findViewById(R.id.item_block_contacts_header);
            number = itemView.findViewById(R.id.item_block_contacts_sub);
            checkBox = itemView.findViewById(R.id.item_block_contacts_cb);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "name=" + name.getText() +
                    ", number=" + number.getText() +
                    ", isChecked=" + checkBox.isChecked() +
                    '}';
        }
    }


}
