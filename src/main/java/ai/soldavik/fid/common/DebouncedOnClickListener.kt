/*
 * Forwards a tap to onDebouncedClick only when the delay has elapsed since the previous tap.
 */
package ai.soldavik.fid.common

import android.view.View

abstract class DebouncedOnClickListener(private val delayBetweenClicks: Long = DEFAULT_DEBOUNCE_INTERVAL) :
    View.OnClickListener {
    private var lastClickTimestamp = -1L

    @Deprecated(
        message = "onDebouncedClick should be overridden instead.",
        replaceWith = ReplaceWith("onDebouncedClick(v)")
    )
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (lastClickTimestamp == -1L || now >= lastClickTimestamp + delayBetweenClicks) {
            onDebouncedClick(v)
        }
        // Set even for ignored taps, so with 350 ms, taps at 0, 200 and 400 fire only the first.
        lastClickTimestamp = now
    }

    abstract fun onDebouncedClick(v: View)
}
