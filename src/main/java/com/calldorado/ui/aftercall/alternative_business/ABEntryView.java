/*
 * Builds, entirely in code, a clickable full-width row with a circular image on the left, a call
 * icon on the right, and a column of title, one-line description and display-only star rating
 * between them, plus a thin separator along the bottom edge. Every constructor hands off to init,
 * which creates the children and keeps references to them in fields. The getters expose those
 * children so that callers fill in text, image, rating and call-button behaviour after
 * construction. The text column's placement rules point at ids that init assigns to the image
 * frame and the call button before the column's layout params are built.
 */
package com.calldorado.ui.aftercall.alternative_business;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;

import com.calldorado.android.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class ABEntryView extends FrameLayout {

    /**
     * Image shown inside crv and clipped to a circle; callers load their picture into it through
     * getAbImageView.
     */
    private CircleImageView abImageView;
    private TextView abTitleView;
    private TextView abDescriptionView;
    private CustomRatingBar abRatingBar;
    private FrameLayout abImageFrame;
    private Context context;
    /**
     * Round clipping group that wraps abImageView; init sets its drawable radius to 22dp and its
     * size to 55x55dp.
     */
    private CircleRelativeViewgroup crv;
    /**
     * Call icon at the right end of the row; init gives it no click listener, so callers attach
     * one through getSvgCallBtn.
     */
    private SvgFontView svgCallBtn;

    /**
     * Each constructor passes its arguments to FrameLayout and then runs init, so a row inflated
     * from XML and a row made in code end up with the same children.
     */
    public ABEntryView(Context context) {
        super(context);
        init(context);
    }

    public ABEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ABEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, hence the TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ABEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Creates the whole view tree in one pass: the image frame, call button and text column go
     * into container in that order, then container and the separator are added to this view.
     */
    private void init(Context context) {
        // Full width, with height wrapping the tallest child of the row plus the container's
        // padding.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setClickable(true);
        // The row's background comes from ViewUtil.setBackgroundAttr; the call button below
        // receives the same treatment.
        ViewUtil.setBackgroundAttr(context, ABEntryView.this);

        //ALTERNATIVE BUSINESS INITIALISATION
        RelativeLayout container = new RelativeLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        // 10dp on all four sides, so the image, the icon and the text column all keep that inset
        // from the row's edges.
        int paddingValueContainer = CustomizationUtil.convertDpToPixel(10, context.getApplicationContext());
        container.setPadding(paddingValueContainer, paddingValueContainer, paddingValueContainer, paddingValueContainer);

        /////// ALTERNATIVE BUSINESS IMAGE
        abImageFrame = new FrameLayout(context);
        // The frame needs an id because the text column's RIGHT_OF rule refers to
        // abImageFrame.getId().
        ViewUtil.setId(abImageFrame);
        // View.setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable; either way the frame gets a fresh oval from ovalBg.
        if (Build.VERSION.SDK_INT >= 16) {
            abImageFrame.setBackground(ovalBg());
        } else {
            abImageFrame.setBackgroundDrawable(ovalBg());
        }
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the image vertically centred however tall the text column makes the row.
        frameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        abImageFrame.setLayoutParams(frameParams);


        crv = new CircleRelativeViewgroup(context);
        // The radius is converted with dpToPx, a different helper from the convertDpToPixel used
        // elsewhere in init.
        crv.setmDrawableRadius(CustomizationUtil.dpToPx(getContext(), 22));

        abImageView = new CircleImageView(context);

        // Because abImageFrame wraps its content, this 55x55dp size on crv is what fixes the size
        // of the image area.
        FrameLayout.LayoutParams abImageParams = new FrameLayout.LayoutParams(CustomizationUtil.convertDpToPixel
                (55, context), CustomizationUtil.convertDpToPixel(55, context));
        crv.setLayoutParams(abImageParams);

        // A border width of 0 stops CircleImageView from drawing a ring around the picture.
        abImageView.setBorderWidth(0);

        crv.addView((abImageView));
        abImageFrame.addView(crv);

        container.addView(abImageFrame);

        /////// CALL BUTTON
        RelativeLayout.LayoutParams callIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the icon to the container's right edge and centres it vertically, opposite the
        // image.
        callIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        callIconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        svgCallBtn = new SvgFontView(context, R.font.call);
        // The id is needed for the text column's LEFT_OF rule.
        ViewUtil.setId(svgCallBtn);

        svgCallBtn.setColor(Color.parseColor("#456281"));

        ViewUtil.setBackgroundAttr(context, svgCallBtn);

        // Only right padding, 5dp, which sits on top of the container's own 10dp inset.
        svgCallBtn.setPadding(0, 0, CustomizationUtil.dpToPx(getContext(), 5), 0);
        svgCallBtn.setLayoutParams(callIconParams);
        container.addView(svgCallBtn);


        ///////////// ALTERNATIVE BUSINESS TEXT FIELDS



        LinearLayout abContainer = new LinearLayout(context);
        abContainer.setOrientation(LinearLayout.VERTICAL);
        abContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Both dimensions are MATCH_PARENT, but the RIGHT_OF and LEFT_OF rules below limit the
        // width to the gap between the image frame and the call icon; the CENTER_VERTICAL gravity
        // centres the three text lines within the column.
        RelativeLayout.LayoutParams abContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        abContainerParams.addRule(RelativeLayout.RIGHT_OF, abImageFrame.getId());
        abContainerParams.addRule(RelativeLayout.LEFT_OF, svgCallBtn.getId());
        // 10dp on each side keeps the text off the image and the icon.
        abContainerParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
        abContainer.setLayoutParams(abContainerParams);

        abTitleView = new TextView(context);
        abTitleView.setTextColor(Color.parseColor("#FFFFFFFF"));
        // The size is given in dip rather than sp, so the title does not follow the user's
        // font-scale setting; the same holds for the description.
        abTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 2dp gap under the title separates it from the description.
        titleParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(2, context));
        abTitleView.setLayoutParams(titleParams);
        abContainer.addView(abTitleView);

        abDescriptionView = new TextView(context);
        abDescriptionView.setTextColor(Color.parseColor("#858796"));
        abDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The description is held to one line and cut with an ellipsis at its end once it is wider
        // than the column.
        abDescriptionView.setSingleLine(true);
        abDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        abDescriptionView.setLayoutParams(descriptionParams);
        abContainer.addView(abDescriptionView);

        abRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingBarParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
        abRatingBar.setLayoutParams(ratingBarParams);
        // The -1dp left padding pulls the stars 1dp left relative to the text above, and 1dp of
        // padding separates the individual stars.
        abRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        abRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));

        // The same star view is rendered twice: once per colour
        SvgFontView starView = new SvgFontView(context, R.font.aftercall_rating_empty);
        starView.setColor(Color.parseColor("#3b5998"));
        starView.setSize(12);
        // The on drawable is captured while the star is blue, before the colour changes below;
        // reordering these steps would give both states the same colour or swap them.
        abRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starView));

        starView.setColor(Color.parseColor("#99ffffff"));
        abRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, starView));
        // Rating is display-only with whole stars; setupStars runs after the star resources,
        // padding and flags have all been set.
        abRatingBar.setOnlyForDisplay(true);
        abRatingBar.setHalfStars(false);
        abRatingBar.setupStars();

        abContainer.addView(abRatingBar);

        container.addView(abContainer);

        ///////////// SEPARATOR
        View separator = new View(getContext());
        // Height is Dimens.getLineCount() converted from dp. BOTTOM gravity lays the line over the
        // bottom edge of the container, because FrameLayout overlaps its children instead of
        // stacking them.
        FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(Dimens.getLineCount(), getContext()));
        separatorParams.gravity = Gravity.BOTTOM;
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.parseColor("#f2f3f4"));

        // The container is added first so the separator, added second, is drawn on top of it.
        addView(container);
        addView(separator);
    }

    private Drawable buildRatingBarDrawables(Bitmap[] bitmaps){

        int ids[] = {
                android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress
        };

        Drawable[] progressDrawables = new Drawable[3];
        float[] p = { 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
        for (int i = 0; i < 3; i++) {
            ShapeDrawable shapeDrawable;
            RoundRectShape rr1 = new RoundRectShape(p, null, null);
            shapeDrawable  = new ShapeDrawable(rr1);
            BitmapShader bitmapShader = new BitmapShader(bitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            ClipDrawable mClipDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if(i == 0) {
                progressDrawables[i] = shapeDrawable;
            } else {
                progressDrawables[i] = mClipDrawable;
            }
        }
        LayerDrawable ld = new LayerDrawable(progressDrawables);
        // set the IDs, as we are create a layer drawable the IDs are the same as a standard ratingbar
        for(int i =0; i < 3; i++) {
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
     * Public and static, returning a new oval GradientDrawable on every call with only the shape
     * set, so no two views share one background instance.
     */
    public static GradientDrawable ovalBg() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }

    /**
     * The getters return the live child views created in init, so any text, image or listener set
     * through them shows directly in this row.
     */
    public FrameLayout getAbImageFrame() {
        return abImageFrame;
    }

    public CircleImageView getAbImageView() {
        return abImageView;
    }

    public TextView getAbTitleView() {
        return abTitleView;
    }

    public TextView getAbDescriptionView() {
        return abDescriptionView;
    }

    public CustomRatingBar getAbRatingBar() {
        return abRatingBar;
    }

    public SvgFontView getSvgCallBtn() {
        return svgCallBtn;
    }

    public CircleRelativeViewgroup getCrv() {
        return crv;
    }
}
