/*
 * Robolectric tests of the snackbar helpers: a success snackbar shows its string with a leading
 * icon, and an error snackbar, once the main looper has run, is shown anchored to the given view
 * with no limit on lines.
 */
package velmeria.vault.mobile.util

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SnackbarsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun successShowsTextWithIcon() {
        val text = activity.showSnackbarSuccess(R.string.search, R.drawable.common_filter_bg)
            .view.findViewById<TextView>(R.id.snackbar_text)
        assertEquals("Search", text.text.toString())
        // Index 0 of the relative compound drawables is the start side, where the icon must sit.
        assertNotNull(text.compoundDrawablesRelative[0])
    }

    @Test
    fun errorIsShownAboveTheAnchorWithAllLines() {
        val anchor = View(activity).also(activity::setContentView)
        val snackbar = activity.showError(R.string.search, anchor)
        // Showing is posted to the main looper, so it must be idled before isShown can be true.
        shadowOf(getMainLooper()).idle()
        assertEquals(true, snackbar.isShown)
        assertSame(anchor, snackbar.anchorView)
        assertEquals(Int.MAX_VALUE, snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines)
    }
}
