/*
 * Binds a list of alternative-business items to list rows and picks one of two row kinds for each
 * item from its type. Rows are built in code: a BannerViewSimple for ad items, or an ABEntryView
 * for entries. For entry rows, getView caches the child views in a ViewHolder stored as the row's
 * tag and refills them on every bind. Each entry's call button gets a CallClickListener, which
 * places the call and reports back through this adapter's callListener by way of
 * CallCompleteListener. The adapter reads the caller's list but never changes it.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AlternativeBusinessListItem;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.alternative_business.ABEntryView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

public class AlternativeBusinessListAdapter extends BaseAdapter {

    /**
     * View type ids must lie between 0 and getViewTypeCount() minus 1, so these two give 0 and 1.
     */
    private final static int VIEW_TYPE_AD = 1;
    private final static int VIEW_TYPE_AB_ENTRY = 0;

    Context context;
GenericCompletedListener callListener;
    private ArrayList<AlternativeBusinessListItem> dataset;
    /**
     * Read once, when the adapter is constructed; ad rows later ask it for the ad loader.
     */
    private CallerIdActivity activityInstance = CallerIdActivity.getInstance();
    /**
     * Keeps the list as passed, so changes the caller makes to it appear after
     * notifyDataSetChanged. callListener may be null, and CallCompleteListener checks for that.
     */
    public AlternativeBusinessListAdapter(Context context, ArrayList<AlternativeBusinessListItem> dataset, GenericCompletedListener callListener) {
        this.context = context;
        this.dataset = dataset;
        this.callListener = callListener;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // items of type 200 are shown as ads
        return (dataset.get(position).getType() == 200 ? VIEW_TYPE_AD : VIEW_TYPE_AB_ENTRY);
    }

    @Override
    public int getViewTypeCount() {
        // Two recycling pools mean a convertView handed to getView was built for the same view
        // type as the requested position, so its tag holder matches that row kind.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;

        final int viewType = getItemViewType(position);
        // A row is built only when the list has nothing to recycle. Ad rows get an empty holder
        // because the ad branch below never reads it.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            if (viewType == VIEW_TYPE_AD) {
                BannerViewSimple adView = new BannerViewSimple(context);
                rowView = adView;
                adView.getAdviewContainer();

            } else {
                ABEntryView entryView = new ABEntryView(context);
                rowView = entryView;
                entryView.getAbImageFrame();
                viewHolder.imageView = entryView.getAbImageView();
                viewHolder.circleGroup = ((ABEntryView) rowView).getCrv();
                viewHolder.titleView = ((ABEntryView) rowView).getAbTitleView();
                viewHolder.descriptionView = ((ABEntryView) rowView).getAbDescriptionView();
                viewHolder.ratingBar = ((ABEntryView) rowView).getAbRatingBar();
                viewHolder.callButton = ((ABEntryView) rowView).getSvgCallBtn();
            }

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The item is fetched after the holder is settled, so recycled and new rows take the same
        // binding path.
        AlternativeBusinessListItem item = (AlternativeBusinessListItem) getItem(position);

        if (viewType != VIEW_TYPE_AB_ENTRY) {

            if (viewType == VIEW_TYPE_AD) {

                ProviderAdLoader adManager = activityInstance.getAdViewHolder();
                if (adManager != null) {
                    if (adManager.getAdView() != null) {
                        Logger.logDebug("TEST", "adView different from null");
                    }
                }

            }

        } else {

            // The business icon is drawn from a font glyph into a new bitmap on every bind. It is
            // black when the main custom color is bright and white when it is dark, so it stays
            // visible on either.
            SvgFontView iconView = new SvgFontView(context, R.font.business_icon);
            if (CustomizationUtil.isColorBright(CustomizationUtil.getHexColorString(
                    CalldoradoApplication.getInstance(context).
                            getColorCustomization().getMainColor(false)))) {
                iconView.setColor(Color.BLACK);
            } else {
                iconView.setColor(Color.WHITE);
            }
            iconView.setSize(50);

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A -5dp margin on the bottom and right pushes the icon 5dp past those edges of its
            // parent.
            int margin = CustomizationUtil.dpToPx(context, -5);

            rParams.setMargins(0, 0, margin, margin);

            viewHolder.imageView.setImageBitmap(ViewUtil.convertViewToBitmap(iconView));
            viewHolder.imageView.setLayoutParams(rParams);


            // Values 1, 2 and 3 each pick a fill color. Any other value, such as 0, falls back to
            // the color used for 1.
            switch (item.getImageColor()) {
                case 1:
                    viewHolder.circleGroup.setFillColor(Color.parseColor("#456281"));
                    break;
                case 2:
                    viewHolder.circleGroup.setFillColor(Color.parseColor("#76c761"));
                    break;
                case 3:
                    viewHolder.circleGroup.setFillColor(Color.parseColor("#5bbcbd"));
                    break;
                default:
                    viewHolder.circleGroup.setFillColor(Color.parseColor("#456281"));
                    break;
            }

            // Cleared first so a recycled row does not keep the previous item's title when this
            // title is null or empty. The text color is set only when there is text.
            viewHolder.titleView.setText("");
            if (item.getTitle() != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.titleView.setText(item.getTitle());
                    viewHolder.titleView.setTextColor(Color.parseColor("#44444f"));
                }
            }

            // Same reset as the title, so a null or empty description leaves the field blank.
            viewHolder.descriptionView.setText("");
            if (item.getDescription() != null) {
                if (!TextUtils.isEmpty(item.getDescription())) {
                    viewHolder.descriptionView.setText(item.getDescription());
                    viewHolder.descriptionView.setTextColor(Color.parseColor("#858796"));
                }
            }

            // A rating of 0 or less hides the bar with GONE, so it takes no space in the row.
            if (item.getRating() > 0) {
                viewHolder.ratingBar.setScore(item.getRating());
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ratingBar.setVisibility(View.GONE);
            }

            // A new listener on every bind replaces the one left on a recycled button, so a tap
            // dials the number of the item shown now.
            viewHolder.callButton.setOnClickListener(new CallClickListener(this, item));

            ViewUtil.setSelectorOrRipple(context, viewHolder.callButton, true);

        }

        return rowView;
    }


    /**
     * Holds the entry row's child views, looked up once when the row is made. Ad rows leave every
     * field null.
     */
    static class ViewHolder {
        CircleImageView imageView;
        SvgFontView callButton;
        TextView titleView;
        TextView descriptionView;
        CustomRatingBar ratingBar;
        CircleRelativeViewgroup circleGroup;
    }
}
