/*
 * App-bar behavior that keeps the base nested-scroll handling and then ends a non-touch (fling)
 * nested scroll once the app bar is already at its limit in the direction of travel: fully
 * expanded at offset 0 while moving up, fully collapsed at minus the total scroll range while
 * moving down.
 */
package com.calldorado.ui.aftercall.card_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

	public FixAppBarLayoutBehavior() {
		super();
	}

	public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Touch scrolls pass through unchanged. Example: with a total scroll range of 200, moving down
	 * at offset -200 stops the fling, and so does moving up at offset 0.
	 */
	private void stopFlingAtEdge(int dyConsumed, AppBarLayout child, View target, int type) {
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			final int currTopAndBottomOffset = getTopAndBottomOffset();
			if (dyConsumed < 0 && currTopAndBottomOffset == 0) {
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
			} else if (dyConsumed > 0 && currTopAndBottomOffset == -child.getTotalScrollRange()) {
				ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
			}
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		// Uses dyUnconsumed, the distance the target could not scroll itself, so the check sees
		// only motion left over for the app bar.
		stopFlingAtEdge(dyUnconsumed, child, target, type);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		// Before the target scrolls, the check uses the raw dy of the fling step.
		stopFlingAtEdge(dy, child, target, type);
	}

}
