/*
 * Listener whose only action is broadcasting an ad_limit_overlay_click stats event per tap.
 */
package app.core

import android.content.Context
import android.view.View
import com.calldorado.stats.StatsReceiver

internal class OverlayClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        StatsReceiver.broadCastNoShow(context, "ad_limit_overlay_click")
    }
}
