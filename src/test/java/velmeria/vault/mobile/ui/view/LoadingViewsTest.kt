/*
 * Checks ProgressButton and LoadingFrameLayout in a Robolectric activity by sending real touch
 * events rather than calling performClick, so any touch interception in the views is exercised.
 * show makes a view the activity's content and drains the main looper. tap sends a down and an up
 * at (5, 5) and drains the looper again, so each assertion sees settled state.
 */
package velmeria.vault.mobile.ui.view

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadingViewsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <V : View> show(view: V) = view.also { activity.setContentView(it); idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tap(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down time, event time and meta state are all 0, and the point sits just inside the
            // view's top-left corner, so the event lands on the view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        idle()
    }

    @Test
    fun progressButtonLoadingShowsSpinnerAndIgnoresTapsUntilHidden() {
        val button = show(ProgressButton(activity, null))
        val text = button.findViewById<MaterialButton>(R.id.progress_button)
        val spinner = button.findViewById<View>(R.id.progress_indicator)
        var clicks = 0
        button.setAsyncOnClickListener { clicks++ }
        button.setButtonText("Save")

        // Text set while loading is expected to be held back: the label stays empty until
        // hideLoading and then shows "Send", and the tap in between must not reach the async
        // listener.
        button.showLoading()
        button.setButtonText("Send")
        tap(button)
        assertTrue(spinner.isVisible)
        assertEquals("", text.text.toString())
        assertEquals(0, clicks)

        button.hideLoading()
        tap(button)
        assertFalse(spinner.isVisible)
        assertEquals("Send", text.text.toString())
        assertEquals(1, clicks)
    }

    @Test
    fun loadingFrameLayoutStartsLoadingAndSwallowsTouchesUntilCleared() {
        val layout = LoadingFrameLayout(activity, null)
        var touches = 0
        // The child goes in at index 0, drawn below any children the layout already holds, and its
        // listener consumes every event, so touches counts each event that gets through.
        layout.addView(View(activity).apply { setOnTouchListener { _, _ -> touches++; true } }, 0)
        show(layout)
        val spinner = layout.findViewById<View>(R.id.loadingIndicator)

        // A new layout is expected to start in the loading state: the spinner shows, the layout is
        // disabled, and neither the down nor the up reaches the child.
        tap(layout)
        assertTrue(spinner.isVisible)
        assertFalse(layout.isEnabled)
        assertEquals(0, touches)

        layout.loading = false
        tap(layout)
        assertFalse(spinner.isVisible)
        assertTrue(layout.isEnabled)
        // The count is two because the down and the up of a single tap each reach the child once
        // loading is cleared.
        assertEquals(2, touches)
    }
}
