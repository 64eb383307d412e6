/*
 * A single-line text view, ellipsized at the end, that shrinks its own text when the text does not
 * fit. Every constructor applies the same single-line and ellipsis settings, and onMeasure lowers
 * the size one pixel at a time while the last line is still cut off.
 */
package com.calldorado.ad.providers.dfp;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineTextView extends AppCompatTextView {

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if(layout != null){
            int lines = layout.getLineCount();
            if(lines > 0){
                // In single-line mode the last line is index 0, and a positive ellipsis count
                // means characters of it were replaced by the ellipsis because the text
                // overflowed.
                int ellipsisCount = layout.getEllipsisCount(lines-1);
                if(ellipsisCount > 0){
                    // Example: a 40 px size that ellipsizes becomes 39 px and is measured again;
                    // setTextSize also requests a new layout, so later passes can keep shrinking
                    // until no ellipsis remains.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
