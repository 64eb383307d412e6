/*
 * Adds equal space to the left, right and bottom of each RecyclerView item, and sets the top to 0
 * for the item at layout position 0.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(@IntRange(from=0) int spacing) {

        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        // For other items, top is left as the value RecyclerView passes in, so their only vertical
        // gap is the bottom spacing of the item above.
        if(parent.getChildLayoutPosition(view)==0){

            outRect.top = 0;
        }

        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;


    }
}
