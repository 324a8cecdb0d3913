/*
 * Makes a text field drop its focus and hide the keyboard when Back is released while the field
 * has focus. That key is consumed before the input method handles it further.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.R
import extensions.hideKeyboard

class SearchInputEditText(
    context: Context,
    attrs: AttributeSet?
) : TextInputEditText(context, attrs, R.attr.editTextStyle) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean =
        super.onKeyPreIme(keyCode, event).let {
            // If the superclass already handled the key, or the event is null, its result is
            // returned unchanged.
            if (event != null && !it) {
                if (event.action == KeyEvent.ACTION_UP &&
                    event.keyCode == KeyEvent.KEYCODE_BACK &&
                    hasFocus()) {

                    clearFocus()

                    context.hideKeyboard(this)

                    true
                } else {
                    false
                }
            } else {
                it
            }
        }
}
