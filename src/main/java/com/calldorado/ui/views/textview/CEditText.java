/*
 * A single-line edit text that is styled in code with bold 13 dp text, fixed text and hint
 * colours, no background, and an input type picked by the TYPE_ constants. Only the hint-and-type
 * constructor applies this styling; the attribute constructors leave everything to XML and the
 * theme.
 */
package com.calldorado.ui.views.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CEditText extends androidx.appcompat.widget.AppCompatEditText {

    private int textColor = Color.parseColor("#58585A");
    private int hintColor = Color.parseColor("#44444f");

    /**
     * Values for the type argument; any other value leaves the default input type in place.
     */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_NAME = 1;

    //----------------------------------------------------------------------------------------------------

    public CEditText(Context context, String hint, int type) {
        super(context);
        setSingleLine(true);

        switch (type) {
            case TYPE_NUMBER:
                setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TYPE_NAME:
                // setRawInputType changes the keyboard flags without replacing the key listener,
                // so typing stays plain text while sentences start capitalised.
                setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
        }

        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        setHintTextColor(hintColor);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Resource 0 removes the background, so a container such as InputFieldFrame provides the
        // visible border.
        setBackgroundResource(0);
        setDrawingCacheEnabled(true);
        setHint(hint);
    }


    //----------------------------------------------------------------------------------------------------

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------------

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------------------------------------

}
