/*
 * Builds, entirely in code, a fixed-height full-width ad row: an image on the left, an outlined
 * install button on the right with a small sponsored label above it, and a column of title,
 * one-line description and display-only star rating in between, with a separator along the bottom.
 * Each constructor hands off to init, which builds the tree and keeps the children in fields.
 * Callers fill those children through the getters after construction. Ids on the image and on the
 * install button must be set before the rules that refer to them are created, and the install
 * button's outline comes from the static installButtonShape.
 */
package com.calldorado.ui.aftercall.card_list;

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

public class BannerCardView extends FrameLayout {

    private Context context;

    /**
     * Left-hand image, wrap_content, so its size follows whatever drawable callers put in through
     * getBannerImageView.
     */
    private ImageView bannerImageView;
    private TextView bannerTitleTextView;
    private TextView bannerDescriptionTextView;
    private CustomRatingBar bannerRatingBar;
    /**
     * Right-hand button; init sets no text or click listener on it, so callers supply both through
     * getBannerInstallButton.
     */
    private Button bannerInstallButton;
    /**
     * Small grey label placed above the install button; it is empty until callers set text on it.
     */
    private TextView bannerSponsoredTextView;

    /**
     * Each constructor passes its arguments to FrameLayout and then runs init, so inflated and
     * code-built banners get the same children.
     */
    public BannerCardView(Context context) {
        super(context);
        init(context);
    }

    public BannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, hence the TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Creates the whole banner in one pass: the image, install button, sponsored label and text
     * column go into container in that order, then container and the separator are added to this
     * view.
     */
    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout container = new RelativeLayout(context);
        // Unlike a wrap_content row, the container's height is fixed at
        // Dimens.getCornerRadiusLarge() dp, and its children are centred vertically within that
        // band.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getCornerRadiusLarge(), context));
        container.setLayoutParams(containerParams);
        int paddingValueContainer = CustomizationUtil.convertDpToPixel(15, context.getApplicationContext());
        // 15dp left and right with no top or bottom padding, since the fixed height and the
        // vertical centring do the vertical placement.
        container.setPadding(paddingValueContainer, 0, paddingValueContainer, 0);

        //////////// BANNER IMAGE
        bannerImageView = new ImageView(context);
        // The id is needed for the text column's RIGHT_OF rule.
        ViewUtil.setId(bannerImageView);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerImageView.setLayoutParams(imageParams);

        container.addView(bannerImageView);

        //////////// INSTALL BUTTON
        bannerInstallButton = new Button(context);
        ViewUtil.setId(bannerInstallButton);
        // Button carries two separate minimums, the View ones set by setMinimumWidth and
        // setMinimumHeight and the TextView ones set by setMinWidth and setMinHeight. Clearing all
        // four lets the button shrink to its text plus the 12dp by 3dp padding below.
        bannerInstallButton.setMinimumWidth(0);
        bannerInstallButton.setMinimumHeight(0);
        bannerInstallButton.setMinWidth(0);
        bannerInstallButton.setMinHeight(0);
        // setAllCaps exists from API 14; turning it off shows the caller's text in its own case
        // rather than in the button style's capitals.
        if (Build.VERSION.SDK_INT >= 14) {
            bannerInstallButton.setAllCaps(false);
        }
        bannerInstallButton.setGravity(Gravity.CENTER);
        bannerInstallButton.setTextColor(Color.parseColor("#456281"));
        bannerInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int horizontalPadding = CustomizationUtil.convertDpToPixel(12, getContext());
        int verticalPadding = CustomizationUtil.convertDpToPixel(3, getContext());
        bannerInstallButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Replaces the default button background with a 1dp outline in the same colour as the
        // text, built by installButtonShape.
        bannerInstallButton.setBackground(installButtonShape(context));

        RelativeLayout.LayoutParams installButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right edge, vertically centred, mirroring the image on the left.
        installButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        installButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerInstallButton.setLayoutParams(installButtonParams);

        container.addView(bannerInstallButton);

        bannerSponsoredTextView = new TextView(context);
        bannerSponsoredTextView.setTextColor(Color.parseColor("#858796"));
        // At 10dip this is the smallest text in the banner, and like the other sizes in dip it
        // ignores the user's font scale.
        bannerSponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        RelativeLayout.LayoutParams sponsoredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sponsoredParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The ABOVE rule relies on the button's id set earlier. With the button centred
        // vertically, the label sits directly above it, right-aligned, with a 5dp gap.
        sponsoredParams.addRule(RelativeLayout.ABOVE, bannerInstallButton.getId());
        sponsoredParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(5, context));
        bannerSponsoredTextView.setLayoutParams(sponsoredParams);
        container.addView(bannerSponsoredTextView);

        ///////////// BANNER TEXT FIELDS

        LinearLayout abContainer = new LinearLayout(context);
        abContainer.setOrientation(LinearLayout.VERTICAL);
        abContainer.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT is narrowed by the RIGHT_OF and LEFT_OF rules to the space between the
        // image and the install button, with 10dp margins on each side.
        RelativeLayout.LayoutParams abContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        abContainerParams.addRule(RelativeLayout.RIGHT_OF, bannerImageView.getId());
        abContainerParams.addRule(RelativeLayout.LEFT_OF, bannerInstallButton.getId());
        abContainerParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
        abContainer.setLayoutParams(abContainerParams);

        bannerTitleTextView = new TextView(context);
        bannerTitleTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        bannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 2dp gap under the white 16dip title separates it from the description.
        titleParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(2, context));
        bannerTitleTextView.setLayoutParams(titleParams);
        abContainer.addView(bannerTitleTextView);

        bannerDescriptionTextView = new TextView(context);
        bannerDescriptionTextView.setTextColor(Color.parseColor("#858796"));
        bannerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bannerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The description shows at most one line, and text wider than the column ends in an
        // ellipsis.
        bannerDescriptionTextView.setMaxLines(1);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerDescriptionTextView.setLayoutParams(descriptionParams);
        abContainer.addView(bannerDescriptionTextView);

        bannerRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingBarParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
        bannerRatingBar.setLayoutParams(ratingBarParams);
        // The -1dp left padding pulls the stars 1dp left relative to the text above, and 1dp of
        // padding separates the individual stars.
        bannerRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        bannerRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));

        // The same star view is rendered twice: once per colour
        SvgFontView starView = new SvgFontView(context, R.font.aftercall_rating_empty);
        starView.setColor(Color.parseColor("#3b5998"));
        starView.setSize(12);
        // The on drawable is captured while the star is blue, before the colour changes below;
        // reordering these steps would give both states the same colour or swap them.
        bannerRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starView));

        starView.setColor(Color.parseColor("#99ffffff"));
        bannerRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, starView));
        // Rating is display-only with whole stars; setupStars runs after the star resources,
        // padding and flags have all been set.
        bannerRatingBar.setOnlyForDisplay(true);
        bannerRatingBar.setHalfStars(false);
        bannerRatingBar.setupStars();

        abContainer.addView(bannerRatingBar);
        container.addView(abContainer);

        ///////////// SEPARATOR
        View separator = new View(getContext());
        // Height is Dimens.getLineCount() converted from dp. BOTTOM gravity lays the line over the
        // bottom edge of the fixed-height container, because FrameLayout overlaps its children.
        FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getLineCount(), getContext()));
        separatorParams.gravity = Gravity.BOTTOM;
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.parseColor("#f2f3f4"));

        // The container is added first so the separator, added second, is drawn on top of it.
        addView(container);
        addView(separator);
    }

    private Drawable buildRatingBarDrawables(Bitmap[] bitmaps) {

        int ids[] = {
                android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress
        };

        Drawable[] progressDrawables = new Drawable[3];
        float[] p = {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
        for (int i = 0; i < 3; i++) {
            ShapeDrawable shapeDrawable;
            RoundRectShape rr1 = new RoundRectShape(p, null, null);
            shapeDrawable = new ShapeDrawable(rr1);
            BitmapShader bitmapShader = new BitmapShader(bitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            ClipDrawable mClipDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if (i == 0) {
                progressDrawables[i] = shapeDrawable;
            } else {
                progressDrawables[i] = mClipDrawable;
            }
        }
        LayerDrawable ld = new LayerDrawable(progressDrawables);
        // set the IDs, as we are create a layer drawable the IDs are the same as a standard ratingbar
        for (int i = 0; i < 3; i++) {
            ld.setId(i, ids[i]);
        }

        return ld;
    }

    private ShapeDrawable applyBackground() {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setColor(Color.TRANSPARENT);

        drawable.getPaint().setStyle(Paint.Style.STROKE);
        drawable.getPaint().setStrokeWidth(1);
        drawable.getPaint().setColor(Color.RED);

        return null;
    }

    /**
     * Public and static, returning a new drawable on each call: a 1dp stroke in the same colour as
     * the button text, a transparent fill and 4dp corners, so the outline shows over whatever lies
     * behind the button.
     */
    public static Drawable installButtonShape(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(CustomizationUtil.convertDpToPixel(1, context), Color.parseColor("#456281"));
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setCornerRadius(CustomizationUtil.convertDpToPixel(4, context));

        return gradientDrawable;
    }

    /**
     * The getters return the live child views created in init, so any text, image or listener set
     * through them shows directly in this banner.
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
