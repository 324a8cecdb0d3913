/*
 * Counts taps on a view and, once TAP_TIMEOUT_MS passes with no new tap, runs the action
 * registered for that count. Copies of the taps are kept in events, and each new tap restarts the
 * timer.
 */
package velmeria.vault.mobile.ui.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/** Runs the action registered for a number of quick taps, once the taps stop. */
class DevLabTouchListener : View.OnTouchListener {
    val handler = Handler(Looper.getMainLooper())
    /** The taps of the current series, oldest first. */
    val events = arrayOfNulls<MotionEvent>(MAX_TAPS)
    private val actions = mutableMapOf<Int, () -> Unit>()

    fun listen(taps: Int, action: () -> Unit) {
        actions[taps] = action
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return false
        val index = events.indexOfFirst { it == null }
        // When all slots are full, the series is cleared and this tap starts a new one, so counts
        // run from 1 to MAX_TAPS.
        if (index < 0) events.fill(null)
        events[maxOf(index, 0)] = MotionEvent.obtain(event)
        // This removes every pending callback and message on this handler, not only the timer.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // For example, three taps each within 400 ms run the action given to listen(3); a
            // count with no action does nothing.
            val taps = events.count { it != null }
            events.fill(null)
            actions[taps]?.invoke()
        }, TAP_TIMEOUT_MS)
        // Returning false leaves the touch to the view's other handling.
        return false
    }

    private companion object {
        const val MAX_TAPS = 8
        const val TAP_TIMEOUT_MS = 400L
    }
}
