/*
 * Hides the given layout by setting it to View.GONE; every kind value takes the same action.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class HideViewClickListener(private val layout: ConstraintLayout, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                layout.visibility = View.GONE
            }
            else -> {
                layout.visibility = View.GONE
            }
        }

    }

}
