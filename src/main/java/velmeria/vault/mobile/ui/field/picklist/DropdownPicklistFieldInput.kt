/*
 * A spinner that acts as a FieldInput. The adapter holds an empty row at position 0 followed by
 * the option labels, so each row's position is one more than its option's index. The value
 * property maps between position and key through that offset. Each selection reports the current
 * key to the save listener.
 */
package velmeria.vault.mobile.ui.field.picklist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import functional.Either
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.NoOpValidator
import velmeria.vault.mobile.ui.field.Validator

/** One choice from a dropdown list: the value is the chosen option's key, empty while none is. */
class DropdownPicklistFieldInput(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs), FieldInput {
    private var onSave: ((String, FieldInput) -> Unit)? = null

    override var validator: Validator = NoOpValidator

    /** The options, after an empty first row that stands for no choice. */
    var options: List<KeyLabel<String>> = emptyList()
        set(options) {
            field = options
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, listOf("") + options.map { it.label })
        }

    /**
     * Position 0 gives index -1, which reads as empty. An unknown key makes indexOfFirst return
     * -1, so setting it selects the empty row. For example, the option at index 1 sits at position
     * 2.
     */
    override var value: String
        get() = options.getOrNull(selectedItemPosition - 1)?.key.orEmpty()
        set(value) = setSelection(options.indexOfFirst { it.key == value } + 1)

    init {
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // This also fires for the empty row and then reports an empty value.
                onSave?.invoke(value, this@DropdownPicklistFieldInput)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    override fun validate(showError: Boolean) = validator.validate(value) is Either.Right

    override fun setLabel(label: String, required: Boolean) {
        prompt = markIfSelected(required, label)
    }

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        this.onSave = onSave
    }
}
