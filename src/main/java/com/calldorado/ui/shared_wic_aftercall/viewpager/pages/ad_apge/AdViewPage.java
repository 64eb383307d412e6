/*
 * A view-pager feature page that shows an ad layout. It gives its tab the quick-reply drawable,
 * reports that it is not an action tab, and builds its content by inflating the ad page layout.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.ad_apge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.ad.AdResultSet;
import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

public class AdViewPage extends CalldoradoFeatureView {

    private static final String TAG = "AdViewPage";
    private ConstraintLayout layout;
    /**
     * Held so that getIcon and getRootView can resolve resources and the inflater service after
     * construction.
     */
    private Context context;

    public AdViewPage(Context context) {
        super(context);
        this.context = context;

	}

	public AdViewPage(Context context, AdResultSet cdoAds) {
		super(context);
		this.context = context;
	}

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_quick_reply);
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    @Override
    public View getRootView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new tree with no parent and replaces the layout field, so only the
        // view from the latest call is kept.
        layout = (ConstraintLayout) layoutInflater.inflate(R.layout.cdo_viewpage_ad_view, null, false);
        return layout;
    }

}
