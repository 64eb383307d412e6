/*
 * Builds one row for a list of options in code: an optional radio button on the left and a white
 * text label. The isSmsItem flag chosen at construction decides whether the radio column is added
 * and how far the label is indented. Children get fixed public ids so code that holds the row can
 * locate the radio button, the label and the invisible view.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class WICListItemView extends FrameLayout {
    /**
     * Public ids let code that holds a row find its children with findViewById instead of keeping
     * references to them.
     */
    public static final int ID_RADIO_BUTTON = 2000;
    public static final int ID_ITEM_STRING = 2001;
    public static final int ID_RADIO_BUTTON_INVISIBLE_VIEW = 2002;
 
    private Context context;
    /**
     * Set once in the constructor before init runs; init reads it to choose between the plain-text
     * and radio-button layouts.
     */
    private boolean isSmsItem = false;

    /**
     * Creates a new WICListItemView
     */
    public WICListItemView(Context context, boolean isSmsItem) {
        super(context);
        this.context = context;
        this.isSmsItem = isSmsItem;

        init();
    }

    private void init() {
        // AbsListView.LayoutParams is the type a ListView parent expects for its rows: full width,
        // height set by the content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ViewUtil.setBackgroundAttr(context, this);

        // main layout
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        // item padding
        int itemPadding = CustomizationUtil.convertDpToPixel(10, context);
        // No left padding, so the 32 dp radio column, or the SMS text margin, sets the distance
        // from the left edge.
        layout.setPadding(0, itemPadding, itemPadding, itemPadding);

        // radio button layout wrapper
        RelativeLayout radioButtonLayout = new RelativeLayout(context);
        // Fixed 32 dp wide column so the radio buttons line up from row to row, whatever the text
        // length.
        FrameLayout.LayoutParams radioButtonLayoutParams = new FrameLayout.LayoutParams(CustomizationUtil.convertDpToPixel(32, context), AbsListView.LayoutParams.WRAP_CONTENT);
        radioButtonLayout.setLayoutParams(radioButtonLayoutParams);

        // invisible radio button view
        View invisibleRadioButton = new View(context);
        invisibleRadioButton.setId(ID_RADIO_BUTTON_INVISIBLE_VIEW);

        // invisible view layout parameters
        RelativeLayout.LayoutParams invisibleRadioButtonLayoutParams = new RelativeLayout.LayoutParams(CustomizationUtil.convertDpToPixel(22, context), CustomizationUtil.convertDpToPixel(22, context));
        // A 22 dp square centred in the column with its own id; the radio button is centred in the
        // same column and so sits on top of it.
        invisibleRadioButtonLayoutParams.rightMargin = CustomizationUtil.convertDpToPixel(10, context);
        invisibleRadioButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        invisibleRadioButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // add with layout to layout wrapper
        radioButtonLayout.addView(invisibleRadioButton, invisibleRadioButtonLayoutParams);

        // radio button view
        RelativeLayout.LayoutParams radioButtonParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        radioButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        radioButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        
        // left margin of the item text
        int itemMargin = CustomizationUtil.convertDpToPixel(14, context);

        RadioButton radioButton = new RadioButton(context);
        radioButton.setId(ID_RADIO_BUTTON);
        // Not focusable or clickable, so taps reach the row itself and the checked state is set
        // only from code.
        radioButton.setFocusable(false);
        radioButton.setFocusableInTouchMode(false);
        radioButton.setClickable(false);

        // ColorStateList takes the first entry whose states match, so the empty default array has
        // to stay last; checked shows #858796 and any other state shows #456281.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}, // default
        };
        
        int[] colors = new int[]{
                Color.parseColor("#858796"),
                Color.parseColor("#456281")
        };
        
        ColorStateList radioButtonStates = new ColorStateList(states, colors);
        // setButtonTintList exists only from API 21 up; on older devices the radio button keeps
        // its default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radioButton.setButtonTintList(radioButtonStates);
        }

        radioButton.setPadding(0, 0, 0, 0);
        radioButtonLayout.addView(radioButton, radioButtonParams);

        // item text view layout parameters
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // SMS rows leave the radio column out entirely and use a 5 dp text margin; other rows add
        // the column and use 14 dp.
        if (isSmsItem) {
            textParams.setMargins(CustomizationUtil.convertDpToPixel(5, context), 0, 0, 0);
        } else {
            layout.addView(radioButtonLayout);
            textParams.setMargins(itemMargin, 0, 0, 0);
        }

        // item string view
        TextView stringTextView = new TextView(context);
        stringTextView.setGravity(Gravity.CENTER_VERTICAL);
        stringTextView.setTextColor(Color.parseColor("#ffffff"));
        stringTextView.setId(ID_ITEM_STRING);
        // Placeholder label; the real text has to be set through the ID_ITEM_STRING view.
        stringTextView.setText("Option x");

        layout.addView(stringTextView, textParams);
        addView(layout);
    }
}
