package app.core

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VisibilityTracker(private val listener: VisibilityListener?, private val thresholdMS: Long) {
    private lateinit var containerRect: Rect
    lateinit var job: Job
    private var elapsedMs: Long = 0L
    private var running: Boolean = false
    // 0 = hidden, 1 = visible
    private var visibilityState: Int = 0
    /**
     * Only ever set, never cleared, so onSeen fires at most once per tracker, even across detach
     * and reattach.
     */
    private var seenReported = false
    private lateinit var view: View

    interface VisibilityListener {
        fun onSeen()

        fun onVisible() {}

        fun onHidden() {}
    }

    private fun startPolling() {
        running = true
        elapsedMs = 0L

        // poll visibility while running; once the view has been mostly visible for longer
        // than thresholdMS in total, report it as seen
        job = CoroutineScope(Dispatchers.Default).launch {
            while (running) {
                if (isMostlyVisible()) {
                    if (visibilityState == 0) {
                        Logger.logDebug(TAG, "run: VISIBLE")
                        visibilityState = 1
                        listener?.onVisible()
                    }
                    elapsedMs += POLLING_INTERVAL_MS
                } else {
                    if (visibilityState == 1) {
                        Logger.logDebug(TAG, "run: HIDDEN")
                        visibilityState = 0
                        listener?.onHidden()
                    }
                }
                // Strictly greater: with thresholdMS 1000, 15 visible polls give 1050 and fire,
                // while 14 give only 980.
                if (elapsedMs > thresholdMS) {
                    reportSeen()
                }

                delay(POLLING_INTERVAL_MS)
            }
        }
    }

    private val attachListener = object : View.OnAttachStateChangeListener{
        override fun onViewAttachedToWindow(view: View) {
            Logger.logDebug(TAG,"onViewAttachedToWindow")
            startPolling()
        }

        override fun onViewDetachedFromWindow(view: View) {
            Logger.logDebug(TAG,"onViewDetachedFromWindow")
            detach()
        }

    }
    private fun reportSeen() {
        if (!seenReported) {
            seenReported = true
            listener?.onSeen()
        }
    }

    private fun isMostlyVisible(): Boolean {
        var percentVisible = 0
        try {
            // shortcut if it's definitely gone
            if (!view.isShown) {
                return false
            }

            // ad container has 0 height
            if (view.height == 0) {
                return false
            }

            val containerLocation = IntArray(2)
            view.getLocationOnScreen(containerLocation)

            val containerTop = containerLocation[1]
            val containerBottom = containerTop + view.height

            val globalRect = containerRect
            view.getGlobalVisibleRect(globalRect)

            // Measures the share of the view's height on screen. If its bottom reaches past the
            // visible rect's bottom, the visible part runs from the lower of its top and the
            // visible top down to that edge;
            // otherwise it runs from the visible top to its bottom. With height 200, top 100 and
            // visible bottom 200 that is 100*100/200 = 50, which fails the strict > 50 test.
            percentVisible = if (containerBottom >= globalRect.bottom) {
                (globalRect.bottom - maxOf(containerTop, globalRect.top)) * 100 / view.height
            } else {
                (containerBottom - globalRect.top) * 100 / view.height
            }

            if (percentVisible > 100) {
                percentVisible = 100
            } else if (percentVisible < 0) {
                percentVisible = 0
            }
        } catch (e: Exception) {
            return false
        }

        return percentVisible > MIN_VISIBILITY_PERC
    }

    fun attachTo(v: View){
        this.containerRect = Rect()
        this.view = v
        view.addOnAttachStateChangeListener(attachListener)
    }

    fun detach(){
        // The loop sees this only at its next check, up to one polling interval later.
        running = false
        view.removeOnAttachStateChangeListener(attachListener)
    }
    companion object {
        private const val MIN_VISIBILITY_PERC = 50
        private const val POLLING_INTERVAL_MS = 70L
        private const val TAG = "VisibilityTracker"
    }
}
