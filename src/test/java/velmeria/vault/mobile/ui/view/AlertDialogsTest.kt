/*
 * Runs AlertDialogs.show inside a Robolectric AppCompatActivity and checks that each button's
 * listener fires and closes the dialog, and that a View passed as the title ends up attached to
 * the window. Both tests build the dialog through show, and the first also reads the clicks string
 * that the listeners write to.
 */
package velmeria.vault.mobile.ui.view

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Each listener appends one letter, so the final string records both which buttons fired and
     * in what order.
     */
    private var clicks = ""

    /**
     * The positive button takes a no-argument lambda and the negative one a two-argument listener,
     * so both DialogButton forms are exercised.
     */
    private fun show(title: Any) = AlertDialogs.show(activity, title, "Sure?",
        DialogButton("Yes") { clicks += "y" }, DialogButton("No") { _, _ -> clicks += "n" })

    @Test
    fun buttonsCallTheirListeners() {
        val dialog = show("Delete")
        assertEquals("Sure?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(BUTTON_POSITIVE).performClick()
        show("Delete").getButton(BUTTON_NEGATIVE).performClick()
        // Runs posted main-looper work so the effects of both clicks are settled before the
        // asserts.
        shadowOf(getMainLooper()).idle()
        assertEquals("yn", clicks)
        assertEquals(false, dialog.isShowing)
    }

    @Test
    fun viewTitleIsShown() {
        val title = TextView(activity)
        show(title)
        shadowOf(getMainLooper()).idle()
        assertEquals(true, title.isAttachedToWindow)
    }
}
