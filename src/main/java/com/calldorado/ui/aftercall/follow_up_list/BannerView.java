/*
 * Builds a banner row entirely in code. It has an image on the left, an outlined button with a
 * small label above it on the right, and between them a column holding a title, a one-line
 * description and a display-only star rating. A thin grey line runs along the bottom. All four
 * constructors call init, so a banner inflated from XML and one made in code get the same
 * children. The view holds no content of its own; callers fill in the image, texts, rating and
 * button through the getters.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;

import com.calldorado.android.R;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class BannerView extends FrameLayout {

    private Context context;
    private ImageView bannerImageView;
    private TextView bannerTitleTextView;
    private TextView bannerDescriptionTextView;
    private CustomRatingBar bannerRatingBar;
    private Button bannerInstallButton;
    private TextView bannerSponsoredTextView;

    /**
     * Each constructor hands off to init. The four-argument form exists only from API 21, which is
     * why it carries the TargetApi mark.
     */
    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The banner spans the parent's width and wraps its height, so the fixed-height root below
        // sets how tall it is.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Root layout
        RelativeLayout rl = new RelativeLayout(context);
        // The root height is Dimens.getBannerHeight() in dp, converted to pixels. 15dp of padding
        // on the left and right keeps the children off the edges.
        rl.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getBannerHeight(), context)));

        int dp15 = CustomizationUtil.convertDpToPixel(15, context.getApplicationContext());
        rl.setPadding(dp15, 0, dp15, 0);

        // Add imageview
        bannerImageView = new ImageView(context);
        // The RIGHT_OF, LEFT_OF and ABOVE rules below find the image and the button by id, so
        // these ids must be set before those rules are built.
        ViewUtil.setId(bannerImageView);
        RelativeLayout.LayoutParams iVlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iVlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerImageView.setLayoutParams(iVlayoutParams);
        rl.addView(bannerImageView);

        // Add install button
        bannerInstallButton = new Button(context);
        ViewUtil.setId(bannerInstallButton);

        // Both pairs of minimum-size setters are set to zero. The button then sizes to its 12dp
        // text plus 12dp side and 3dp vertical padding, instead of the platform's default minimum
        // button size.
        bannerInstallButton.setMinimumWidth(0);
        bannerInstallButton.setMinimumHeight(0);
        bannerInstallButton.setMinWidth(0);
        bannerInstallButton.setMinHeight(0);
        // Turns off the default all-caps button text. The guard is there because setAllCaps exists
        // only from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            bannerInstallButton.setAllCaps(false);
        }
        bannerInstallButton.setGravity(Gravity.CENTER);
        bannerInstallButton.setTextColor(Color.parseColor("#456281"));
        bannerInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int dp12 = CustomizationUtil.convertDpToPixel(12, getContext());
        int dp3 = CustomizationUtil.convertDpToPixel(3, getContext());
        bannerInstallButton.setPadding(dp12, dp3, dp12, dp3);
        // The background is a transparent rounded outline in the same color as the button text.
        bannerInstallButton.setBackground(installButtonShape(context));

        RelativeLayout.LayoutParams bIBlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge and centred vertically, mirroring the image on the left.
        bIBlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bIBlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerInstallButton.setLayoutParams(bIBlayoutParams);
        rl.addView(bannerInstallButton);

        // Add sponsored label

        bannerSponsoredTextView = new TextView(context);
        bannerSponsoredTextView.setTextColor(Color.parseColor("#858796"));
        bannerSponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        RelativeLayout.LayoutParams sponsoredParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sponsoredParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The label sits right-aligned directly above the button, 5dp clear of it. This works only
        // because the button's id was assigned earlier.
        sponsoredParams.addRule(RelativeLayout.ABOVE, bannerInstallButton.getId());
        sponsoredParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(5, context));
        bannerSponsoredTextView.setLayoutParams(sponsoredParams);
        rl.addView(bannerSponsoredTextView);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lLLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The text column fills the space between the image and the button, keeps a 10dp gap on
        // each side and centres its three children vertically.
        lLLayoutParams.addRule(RelativeLayout.RIGHT_OF, bannerImageView.getId());
        lLLayoutParams.addRule(RelativeLayout.LEFT_OF, bannerInstallButton.getId());
        lLLayoutParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
        ll.setLayoutParams(lLLayoutParams);

        bannerTitleTextView = new TextView(context);
        // The title is drawn in opaque white at 16dp, with a 2dp gap below it.
        bannerTitleTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        bannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams Tlayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Tlayoutparams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(2, context));
        bannerTitleTextView.setLayoutParams(Tlayoutparams);
        ll.addView(bannerTitleTextView);

        bannerDescriptionTextView = new TextView(context);

        bannerDescriptionTextView.setTextColor(Color.parseColor("#858796"));

        bannerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The description is kept to one line and cut with an ellipsis at the end when it is too
        // long.
        bannerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        bannerDescriptionTextView.setMaxLines(1);
        LinearLayout.LayoutParams BDlayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerDescriptionTextView.setLayoutParams(BDlayoutparams);
        ll.addView(bannerDescriptionTextView);

        bannerRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams rBlayoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rBlayoutparams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
        bannerRatingBar.setLayoutParams(rBlayoutparams);
        // Shifts the stars 1dp to the left and puts 1dp between neighbouring stars.
        bannerRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        bannerRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));
        // One glyph view serves both star states. It is turned into the "on" drawable first, then
        // recoloured and turned into the "off" drawable. Swapping these steps would swap the two
        // colors.
        SvgFontView rSVG = new SvgFontView(context, R.font.aftercall_rating_empty);

        rSVG.setColor(Color.parseColor("#3b5998"));
        rSVG.setSize(12);
        bannerRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, rSVG));
        rSVG.setColor(Color.parseColor("#99ffffff"));
        bannerRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, rSVG));

        // The bar is display-only and shows whole stars. setupStars is called after both star
        // resources and these flags are in place.
        bannerRatingBar.setOnlyForDisplay(true);

        bannerRatingBar.setHalfStars(false);
        bannerRatingBar.setupStars();

        ll.addView(bannerRatingBar);

        rl.addView(ll);
        // The divider is Dimens.getLineCount() dp tall and is pinned to the bottom by FrameLayout
        // gravity.
        View vw = new View(getContext());
        LayoutParams vwParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel
                (Dimens.getLineCount(), getContext()));
        vwParams.gravity = Gravity.BOTTOM;
        vw.setLayoutParams(vwParams);
        vw.setBackgroundColor(Color.parseColor("#f2f3f4"));
        // The divider is added after the root, so it draws over the bottom edge of the banner.
        BannerView.this.addView(rl);
        BannerView.this.addView(vw);//grey line at bottom
    }

    /**
     * Returns a new drawable on each call, with a 1dp stroke, a transparent fill and 4dp corners.
     * Callers can change one without affecting any other button that uses this shape.
     */
    public static Drawable installButtonShape(Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(CustomizationUtil.convertDpToPixel(1, context), Color.parseColor("#456281"));
        shape.setColor(Color.TRANSPARENT);
        shape.setCornerRadius(CustomizationUtil.convertDpToPixel(4, context));
        return shape;
    }

    private Drawable buildRatingBarDrawables(Bitmap[] images) {
        final int[] ids = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};

        float[] rounded = new float[8];
        rounded[0] = 5;
        rounded[1] = 5;
        rounded[2] = 5;
        rounded[3] = 5;
        rounded[4] = 5;
        rounded[5] = 5;
        rounded[6] = 5;
        rounded[7] = 5;

        Drawable[] layers = new Drawable[3];
        for (int j = 0; j < 3; j++) {
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(rounded, null, null));
            BitmapShader fillShader = new BitmapShader(images[j], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shape.getPaint().setShader(fillShader);
            ClipDrawable clip = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);

            if (j == 0) layers[j] = shape;
            else layers[j] = clip;
        }

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        for (int j = 0; j < 3; j++) {
            layerDrawable.setId(j, ids[j]);
        }

        return layerDrawable;
    }

    private ShapeDrawable applyBackground() {
        ShapeDrawable shape = new ShapeDrawable();
        shape.getPaint().setStyle(Paint.Style.FILL);
        shape.getPaint().setColor(Color.TRANSPARENT);

        shape.getPaint().setStyle(Paint.Style.STROKE);
        shape.getPaint().setStrokeWidth(1);
        shape.getPaint().setColor(Color.parseColor("#ff0000"));
        return null;
    }

    /**
     * The getters return the children created in init. Each is set by the time any constructor
     * returns.
     */
    public ImageView getBannerImageView() {
        return bannerImageView;
    }

    public TextView getBannerTitleTextView() {
        return bannerTitleTextView;
    }

    public TextView getBannerDescriptionTextView() {
        return bannerDescriptionTextView;
    }

    public CustomRatingBar getBannerRatingBar() {
        return bannerRatingBar;
    }

    public Button getBannerInstallButton() {
        return bannerInstallButton;
    }

    public TextView getBannerSponsoredTextView() {
        return bannerSponsoredTextView;
    }

}
