/*
 * Shows SingleChoiceBottomSheetDialog with two keyed options and checks that tapping a radio
 * button passes that option's key to the callback and closes the sheet.
 */
package velmeria.vault.mobile.ui.view

import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import velmeria.vault.mobile.common.util.KeyLabel

@RunWith(RobolectricTestRunner::class)
class SingleChoiceBottomSheetDialogTest {
    @Test
    fun pickingAnItemReportsItsKeyAndDismisses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<Int>()
        val dialog = SingleChoiceBottomSheetDialog(
            activity, listOf(KeyLabel(1, "One"), KeyLabel(2, "Two")), "Pick", emptyMap(), false
        ) { picked += it }
        dialog.selected = 1
        dialog.show()
        val group = dialog.findViewById<RadioGroup>(R.id.radio_group)!!

        // The child at index 1 is the second option, whose key 2 is what the callback is expected
        // to receive.
        group.getChildAt(1).performClick()

        assertEquals(listOf(2), picked)
        assertFalse(dialog.isShowing)
    }
}
