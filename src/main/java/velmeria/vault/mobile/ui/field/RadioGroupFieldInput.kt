/*
 * A radio group that acts as a FieldInput. Setting options rebuilds one RadioButton per option and
 * tags each button with its key. The value is read and written through those tags. Each change of
 * the checked button hands the current key to the save listener, so assigning value also reports
 * it. Validation only runs the validator and shows no error on the view.
 */
package velmeria.vault.mobile.ui.field

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import com.velmeria.vault.mobile.limited.R
import functional.Either
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected

/** One choice of several: the value is the checked option's key, empty while none is. */
class RadioGroupFieldInput(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs), FieldInput {
    private var onSave: ((String, FieldInput) -> Unit)? = null

    override var validator: Validator = NoOpValidator

    var options: List<KeyLabel<String>> = emptyList()
        set(options) {
            field = options
            removeAllViews()
            // RadioGroup gives each added button that has no id a generated one, and the value
            // setter's check(it.id) depends on it.
            options.forEach { option -> addView(RadioButton(context).apply { text = option.label; tag = option.key }) }
        }

    /**
     * A key that no button is tagged with clears the check, so an unknown key reads back as empty.
     */
    override var value: String
        get() = findViewById<RadioButton>(checkedRadioButtonId)?.tag as? String ?: ""
        set(value) = findViewWithTag<RadioButton>(value)?.let { check(it.id) } ?: clearCheck()

    init {
        setOnCheckedChangeListener { _, _ -> onSave?.invoke(value, this) }
    }

    override fun validate(showError: Boolean) = validator.validate(value) is Either.Right

    override fun setLabel(label: String, required: Boolean) {
        contentDescription = markIfSelected(required, label)
    }

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        this.onSave = onSave
    }

    companion object {
        /** A yes / no choice, its keys "true" and "false", side by side when [horizontal]. */
        fun create(context: Context, horizontal: Boolean) = RadioGroupFieldInput(context, null).apply {
            orientation = if (horizontal) HORIZONTAL else VERTICAL
            options = listOf(KeyLabel("true", context.getString(R.string.field_yes)), KeyLabel("false", context.getString(R.string.field_no)))
        }
    }
}
