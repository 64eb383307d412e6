/*
 * Builds a 48 dp white input row from four 1 dp border strips and a CEditText that fills the row;
 * the top strip is added only when hasTopBar is set. The children carry the fixed ids below so
 * later calls can find them. resetInputBorderColors and setWrongInputBorderColors recolour the
 * strips for valid or invalid input, and setFocusOnCEditText moves focus into the text field.
 */
package com.calldorado.ui.views.textview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calldorado.util.CustomizationUtil;

public class InputFieldFrame extends FrameLayout
{
    /**
     * Fixed child ids shared by every frame; the lookups go through this frame's own findViewById,
     * so each frame reaches only its own children.
     */
    public static final int LINE_RIGHT = 3530;
    public static final int LINE_LEFT = 3531;
    public static final int LINE_TOP = 3532;
    public static final int LINE_BOTTOM = 3533;
    public static final int CEDIT_TEXT = 3534;

    private static final int BORDER_LINE_COLOR_CORRECT = Color.LTGRAY;
    private static final int BORDER_LINE_COLOR_WRONG = Color.RED;

    /**
     * When false, the top strip is never added, so the recolour methods must skip it or the lookup
     * finds no strip.
     */
    private boolean hasTopBar;

    //----------------------------------------------------------------------------------------------------

    public InputFieldFrame(Context context, String hint, int id, int inputType, boolean hasTopBar)
    {
        super(context);

        this.hasTopBar = hasTopBar;

        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.dpToPx(context,48));
        setLayoutParams(params);
        setBackgroundColor(Color.WHITE);
        // The caller's id goes on the frame itself; the children use the fixed constants.
        setId(id);

        ///////////
        // top line

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.dpToPx(context,1));
        // Each strip is a thin child frame pinned to one edge by gravity and coloured through its
        // background.
        params.gravity = Gravity.TOP;

        final FrameLayout topLine = new FrameLayout(context);
        topLine.setLayoutParams(params);
        topLine.setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        topLine.setId(LINE_TOP);

        ////////////
        // bottom line

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.dpToPx(context,1));
        params.gravity = Gravity.BOTTOM;

        final FrameLayout bottomLine = new FrameLayout(context);
        bottomLine.setLayoutParams(params);
        bottomLine.setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        bottomLine.setId(LINE_BOTTOM);

        ////////////
        // left line

        params = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context,1), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;

        final FrameLayout leftLine = new FrameLayout(context);
        leftLine.setLayoutParams(params);
        leftLine.setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        leftLine.setId(LINE_LEFT);

        ////////////
        // right line

        params = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context,1), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;

        final FrameLayout rightLine = new FrameLayout(context);
        rightLine.setLayoutParams(params);
        rightLine.setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        rightLine.setId(LINE_RIGHT);

        ///////////

        if (hasTopBar) addView(topLine);

        addView(bottomLine);
        addView(leftLine);
        addView(rightLine);

        ///////////

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // inputType becomes the CEditText type, so TYPE_NUMBER or TYPE_NAME picks the keyboard and
        // other values leave the default.
        final CEditText editText = new CEditText(context, hint, inputType);
        editText.setLayoutParams(params);
        editText.setId(CEDIT_TEXT);

        // Added last so it draws above the strips; because CEditText clears its background, the
        // strips stay visible around the text.
        addView(editText);
    }

    //----------------------------------------------------------------------------------------------------

    public void resetInputBorderColors()
    {
        // Restores the light grey set at construction; the top strip is touched only when it
        // exists.
        findViewById(LINE_BOTTOM).setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        findViewById(LINE_LEFT).setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
        findViewById(LINE_RIGHT).setBackgroundColor(BORDER_LINE_COLOR_CORRECT);

        if (hasTopBar)
            findViewById(LINE_TOP).setBackgroundColor(BORDER_LINE_COLOR_CORRECT);
    }

    //----------------------------------------------------------------------------------------------------

    public void setWrongInputBorderColors()
    {
        // Turns the same strips red to flag invalid input; resetInputBorderColors undoes it.
        findViewById(LINE_BOTTOM).setBackgroundColor(BORDER_LINE_COLOR_WRONG);
        findViewById(LINE_LEFT).setBackgroundColor(BORDER_LINE_COLOR_WRONG);
        findViewById(LINE_RIGHT).setBackgroundColor(BORDER_LINE_COLOR_WRONG);

        if (hasTopBar)
            findViewById(LINE_TOP).setBackgroundColor(BORDER_LINE_COLOR_WRONG);
    }

    //----------------------------------------------------------------------------------------------------

    public void setFocusOnCEditText()
    {
        // requestFocusFromTouch also takes the view out of touch mode before asking for focus.
        findViewById(CEDIT_TEXT).requestFocus();
        findViewById(CEDIT_TEXT).requestFocusFromTouch();
    }

    //----------------------------------------------------------------------------------------------------

}
