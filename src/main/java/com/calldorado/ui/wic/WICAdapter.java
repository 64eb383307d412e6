/*
 * Supplies rows for a list of option strings, each shown in a WICListItemView built for either the
 * SMS or the non-SMS layout. getView creates a row once and caches its text and header views in a
 * ViewHolder stored as the view's tag. It then binds the string and a click listener that reports
 * the position and item to the WicOptionListener, if one is set.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import core.AppLog;

import com.calldorado.CalldoradoApplication;

import java.util.ArrayList;

public class WICAdapter extends BaseAdapter {
    private static final String TAG = WICAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<String> list;
    private boolean isSmsItem = false;

    private WicOptionListener wicOptionListener;
    private int selectedIndex = -1;

    /**
     * Replaces the view's background with a filled oval in the given color.
     */
    private void roundBgShape(View rb,int colorCode) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colorCode);
        rb.setBackgroundDrawable(shape);
    }

    public WICAdapter(Context cntx,ArrayList<String> list,boolean isSmsItem) {
        super();

        context = cntx;
        this.list = list;
        this.isSmsItem = isSmsItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    public interface WicOptionListener {
        void onOptionSelected(int position,String item);
    }

    class ViewHolder {
        View headerView;
        TextView textView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AppLog.debug(TAG, "position = " + position);
        ViewHolder holder;

        // Child views are found once, by WICListItemView's fixed ids, and kept in the holder.
        // Recycled rows reuse them through the tag.
        if (view == null) { // if it's not recycled, create a new view
            view = new WICListItemView(context ,isSmsItem);

            holder = new ViewHolder();
            holder.headerView = view.findViewById(WICListItemView.ID_RADIO_BUTTON_INVISIBLE_VIEW);
            RadioButton radioButton = view.findViewById(WICListItemView.ID_RADIO_BUTTON);
            holder.textView = view.findViewById(WICListItemView.ID_ITEM_STRING);
            // The text color comes from the app's color customization and is set only when the row
            // is created; recycled rows keep it.
            holder.textView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            holder.textView.setVisibility(View.VISIBLE);

            view.setTag(holder);
        } else { // recycled views go through here, the row views already exist
            holder = (ViewHolder) view.getTag();
        }
        // A null entry returns the row untouched, so a recycled row keeps the text and click
        // listener of the item it last showed.
        if (getItem(position) == null) {
            return view;
        }
        String item = getItem(position);
        holder.textView.setText(item);

        // Non-SMS rows show the header as an accent-colored oval on API 19 and lower and hide it
        // on newer levels. SMS rows leave its visibility as created.
        if (!isSmsItem) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                holder.headerView.setVisibility(View.VISIBLE);
                roundBgShape(holder.headerView, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        } else {
            if (position == 3) {
                AppLog.debug(TAG,"showing edittext instead of header for item 3");

            }

        }

        view.setFocusable(true);
        view.setClickable(true);
        // The listener is set on every bind because it captures this call's position. getItem is
        // read at click time, so it reports whatever the list holds at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wicOptionListener != null) {
                    wicOptionListener.onOptionSelected(position, getItem(position));
                }
            }
        });
        return view;
    }

    public void setSelectedIndex(int index) {
        AppLog.debug(TAG, "Index "+index);
        selectedIndex = index;
    }

    public void setWicOptionListener(WicOptionListener wicOptionListener) {
        this.wicOptionListener = wicOptionListener;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is not called here, so the caller must
     * trigger the refresh.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

}
