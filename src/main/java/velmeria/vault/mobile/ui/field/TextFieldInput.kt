/*
 * Text-based field inputs built on a text input layout and its edit text. TextFieldInput maps the
 * field's InputType to an Android input type and reports every text change to its save listener.
 * DateFieldInput fills the text from a date dialog instead of typing. JoinedFieldInput places two
 * inputs side by side with equal weight. It joins their values with joinValues, splits a value
 * back with splitValues, and reports either part's change as the joined value.
 */
package velmeria.vault.mobile.ui.field

import android.app.DatePickerDialog
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import functional.Either
import strings.joinValues
import strings.splitValues
import velmeria.vault.mobile.coredataapi.field.InputType
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected
import velmeria.vault.mobile.ui.view.createTextInput
import java.time.LocalDate
import android.text.InputType as TextType

/** A text field for a String, Number or Url value. */
open class TextFieldInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    inputType: InputType = InputType.String,
    boxMode: InputLayoutBoxMode = InputLayoutBoxMode.OUTLINE,
) : FrameLayout(context, attrs), FieldInput {
    /**
     * A pair: the outer layout, which carries hint and error, and its edit text.
     */
    private val input = createTextInput(context, boxMode)
    val inputView = input.first
    protected val editText = input.second
    private var onSave: ((String, FieldInput) -> Unit)? = null

    override var validator: Validator = NoOpValidator

    override var value: String
        get() = editText.text?.toString().orEmpty()
        set(value) = editText.setText(value)

    init {
        addView(inputView)
        editText.inputType = when (inputType) {
            // The number type allows a sign and a decimal point, so a value such as -1.5 can be
            // typed. Types other than Number and Url, Date included, get plain text.
            InputType.Number -> TextType.TYPE_CLASS_NUMBER or TextType.TYPE_NUMBER_FLAG_SIGNED or TextType.TYPE_NUMBER_FLAG_DECIMAL
            InputType.Url -> TextType.TYPE_CLASS_TEXT or TextType.TYPE_TEXT_VARIATION_URI
            else -> TextType.TYPE_CLASS_TEXT
        }
        // This fires on every change, including setText through value, so a date picked in the
        // dialog is reported too.
        editText.doAfterTextChanged { onSave?.invoke(value, this) }
    }

    fun setMaxLength(max: Int) {
        // Replaces any existing input filters with this single length limit.
        editText.filters = arrayOf(InputFilter.LengthFilter(max))
    }

    /**
     * With showError, a valid result sets the error to null, which clears an earlier error.
     */
    override fun validate(showError: Boolean) = validator.validate(value).let { result ->
        if (showError) inputView.error = (result as? Either.Left)?.value
        result is Either.Right
    }

    override fun setLabel(label: String, required: Boolean) {
        inputView.hint = markIfSelected(required, label)
    }

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        this.onSave = onSave
    }
}

/** A date (yyyy-MM-dd), picked in the date dialog that a tap opens. */
class DateFieldInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    boxMode: InputLayoutBoxMode = InputLayoutBoxMode.OUTLINE,
) : TextFieldInput(context, attrs, InputType.Date, boxMode) {
    init {
        // Typing is off, and a tap opens the date dialog instead.
        editText.isFocusable = false
        editText.setOnClickListener {
            // An empty or unparsable value opens the dialog on today.
            val date = runCatching { LocalDate.parse(value) }.getOrElse { LocalDate.now() }
            // The dialog counts months from 0 and LocalDate counts from 1, hence +1 here and -1
            // below. For example, dialog month 0 is stored as month 01.
            DatePickerDialog(context, { _, year, month, day -> value = LocalDate.of(year, month + 1, day).toString() },
                date.year, date.monthValue - 1, date.dayOfMonth).show()
        }
    }
}

/** Two inputs making one value, their values joined: the first shows the label and the error. */
open class JoinedFieldInput(context: Context, private val first: TextFieldInput, private val second: TextFieldInput) :
    LinearLayout(context), FieldInput {
    override var validator: Validator = NoOpValidator

    /** Empty while both parts are. */
    override var value: String
        get() = listOf(first.value, second.value).takeIf { parts -> parts.any { it.isNotBlank() } }?.joinValues().orEmpty()
        set(value) {
            val parts = value.splitValues()
            // Missing parts become empty, so a value with only one part clears the second input.
            first.value = parts.getOrElse(0) { "" }
            second.value = parts.getOrElse(1) { "" }
        }

    init {
        listOf(first, second).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }

    override fun validate(showError: Boolean) = validator.validate(value).let { result ->
        if (showError) first.inputView.error = (result as? Either.Left)?.value
        result is Either.Right
    }

    override fun setLabel(label: String, required: Boolean) = first.setLabel(label, required)

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        // A change to either part reports the whole joined value along with this joined input, not
        // the child.
        first.setOnSaveListener { _, _ -> onSave(value, this) }
        second.setOnSaveListener { _, _ -> onSave(value, this) }
    }
}

/** A date range: start and end dates. */
class DateRangeFieldInput(context: Context) : JoinedFieldInput(context, DateFieldInput(context), DateFieldInput(context))

/** A days-within value: days before and days after today. */
class DaysWithFieldInput(context: Context) :
    JoinedFieldInput(context, TextFieldInput(context, inputType = InputType.Number), TextFieldInput(context, inputType = InputType.Number))
