/*
 * Hides the keyboard from a fragment's view; a fragment without a view is skipped.
 */
package keyboard

import androidx.fragment.app.Fragment
import extensions.hideKeyboard

fun Fragment.hideKeyboard() {
    view?.let { requireContext().hideKeyboard(it) }
}

object KeyboardUtils {
    fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()
}
