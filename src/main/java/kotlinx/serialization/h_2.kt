package kotlinx.serialization

import android.widget.EditText

/** The project's helpers that the files call under the merged name h_2. */
object h_2 {
    /** Sets [editText]'s text; null empties it. */
    fun A(editText: EditText, text: CharSequence?) = editText.setText(text)
}
