/*
 * Creates a Material TextInputLayout with the given box background mode and an edit text inside
 * it, and returns both as a pair.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import velmeria.vault.mobile.ui.field.InputLayoutBoxMode

/** A Material text input, its layout holding its edit text. */
fun createTextInput(context: Context, boxMode: InputLayoutBoxMode): Pair<TextInputLayout, TextInputEditText> {
    val layout = TextInputLayout(context).apply { boxBackgroundMode = boxMode.mode }
    val editText = TextInputEditText(layout.context)
    // Added at full width and wrap height. TextInputLayout takes an added EditText child as its
    // edit text.
    layout.addView(editText, MATCH_PARENT, WRAP_CONTENT)
    return layout to editText
}
