package velmeria.vault.mobile.ui.field

import com.google.android.material.textfield.TextInputLayout

/** A form field's input: its text value, checked by its validator, told to a save listener on each change. */
interface FieldInput {
    var validator: Validator
    var value: String

    /** Whether the value is valid; with [showError], the validator's error shows on the field (or is cleared). */
    fun validate(showError: Boolean): Boolean

    /** The field's name as its hint, marked when [required]. */
    fun setLabel(label: String, required: Boolean)

    fun setOnSaveListener(onSave: (String, FieldInput) -> Unit)
}

/** The text input's box. */
enum class InputLayoutBoxMode(val mode: Int) {
    NONE(TextInputLayout.BOX_BACKGROUND_NONE),
    OUTLINE(TextInputLayout.BOX_BACKGROUND_OUTLINE),
}
