/*
 * Covers a RelativeLayout with a clickable overlay view 30 ms after posting, broadcasting a show
 * event once the view is added and, through OverlayClickListener, a click event on each tap.
 */
@file:JvmName("AdLimitOverlayKt")

package app.core

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.calldorado.CalldoradoApplication
import com.calldorado.stats.StatsReceiver

fun showLimitOverlay(context: Context, relativeLayout: RelativeLayout) {
    relativeLayout.postDelayed({
        // The overlay is only tinted while debug mode is enabled
        val color = if (CalldoradoApplication.getInstance(context).getConfigs().debugConfig.isDebugConfig) {
            Color.parseColor("#60FF8166")
        } else {
            0
        }

        // Size is read from the layout's current width and height when the runnable runs, so a
        // layout not yet measured yields a 0 by 0 overlay.
        val overlay = RelativeLayout.LayoutParams(relativeLayout.width, relativeLayout.height)
        View(context).also {
            it.setBackgroundColor(color)
            it.setOnClickListener(OverlayClickListener(context))
            relativeLayout.addView(it, overlay)
            StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_show")
        }
    }, 30)
}
