/*
 * Shows a dashboard filter's list selection as a read-only text field with an arrow icon beside
 * it, and opens a picklist dialog when the field is touched. The dialog reports the chosen options
 * back through dataSelectedListener. That listener stores the keys, redraws the text and calls the
 * callback registered through setOnSaveListener with value. Both value and validate derive their
 * strings from selectedKeys, so that set holds the whole state. A text watcher also empties the
 * set whenever the field's text turns blank.
 */
package velmeria.vault.mobile.ui.dashboard.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velmeria.vault.mobile.limited.R
import dashboard.filter.adapter.DashboardFilterAdapter
import dashboard.filter.option.FilterValueOption
import errors.ErrorResult
import functional.Either
import strings.joinValues
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.InputLayoutBoxMode
import velmeria.vault.mobile.ui.field.NoOpValidator
import velmeria.vault.mobile.ui.field.Validator
import velmeria.vault.mobile.ui.view.PicklistDialogFragment
import velmeria.vault.mobile.ui.view.createTextInput
import velmeria.vault.mobile.util.DpUtil
import velmeria.vault.mobile.util.findFragmentManager

class DashboardFilterListFieldInput(
    context: Context,
    private val identifier: String,
    private var listTitle: String,
    selectedKeys: Set<FilterValueOption>,
    private val singleSelect: Boolean,
    private val selectType: DashboardFilterSelectType,
    private val optionsLoader: suspend (String) -> Response<ErrorResult, List<FilterValueOption>>
) : LinearLayout(context), DashboardFilterInput {

    private val inputLayout: TextInputLayout
    private val editText: TextInputEditText

    override var selectedKeys: Set<FilterValueOption> = selectedKeys

    override var validator: Validator = NoOpValidator

    private var onSaveListener: ((String, FieldInput) -> Unit)? = null

    /**
     * Receives the picklist dialog's result and stores the keys as a new set before redrawing and
     * reporting them.
     */
    private val dataSelectedListener: (Set<FilterValueOption>) -> Unit = { keys ->
        this.selectedKeys = keys.toSet()

        showSelectedText(this.selectedKeys)

        inputLayout.clearFocus()

        // Only report the change once the view is attached to an initialized lifecycle
        if (findViewTreeLifecycleOwner()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.INITIALIZED) == true) {
            onSaveListener?.invoke(value, this)
        }
    }

    init {
        orientation = HORIZONTAL

        val pair = createTextInput(context, InputLayoutBoxMode.NONE)

        inputLayout = pair.first
        editText = pair.second

        // Zero width with weight 1 makes the text input take all the width the arrow icon leaves.
        val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = DpUtil.dpToPx(0)
        layoutParams.bottomMargin = DpUtil.dpToPx(0)
        layoutParams.leftMargin = DpUtil.dpToPx(0)
        layoutParams.rightMargin = DpUtil.dpToPx(0)
        layoutParams.weight = 1.0f

        inputLayout.layoutParams = layoutParams

        addView(inputLayout)

        val endIconImageView = ImageView(context)
        endIconImageView.scaleType = ImageView.ScaleType.CENTER

        endIconImageView.setImageResource(R.drawable.ic_navi_right_arrow)

        // The icon keeps its own width and matches the row's height; its side margins come from
        // the dashboard filter dimension, and it sits 5 dp lower.
        val endIconLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        val margin = endIconImageView.resources.getDimensionPixelSize(R.dimen.dashboard_filter_margin_horizontal)
        endIconLayoutParams.setMargins(margin, DpUtil.dpToPx(5), margin, DpUtil.dpToPx(0))
        endIconImageView.layoutParams = endIconLayoutParams

        addView(endIconImageView)

        inputLayout.endIconMode = TextInputLayout.END_ICON_NONE

        // TYPE_NULL and a null key listener keep the keyboard away and block typing, so only
        // showSelectedText changes the text.
        editText.inputType = InputType.TYPE_NULL
        editText.isSingleLine = true
        editText.keyListener = null
        editText.ellipsize = TextUtils.TruncateAt.END
        editText.setBackgroundColor(Color.TRANSPARENT)

        // This runs before the text watcher is attached, so the initial text never passes through
        // it.
        showSelectedText(selectedKeys)

        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any blank text, including the null that showSelectedText sets for an empty
            // selection, resets the selection to an empty set.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    this@DashboardFilterListFieldInput.selectedKeys = mutableSetOf<FilterValueOption>()
                }
            }
        })

        editText.setOnTouchListener { view, event -> handleTouch(this, view, event) }
    }

    /**
     * Built from each selected option's value field through joinValues and recomputed on every
     * read.
     */
    override var value: String
        get() = selectedKeys.joinValues(transform = { it.value })
        // The value is derived from the selected keys only.
        set(value) {}

    override fun setLabel(label: String, isMarked: Boolean) {
        inputLayout.hint = markIfSelected(isMarked, label)
    }

    override fun setOnSaveListener(onSave: (String, FieldInput) -> Unit) {
        onSaveListener = onSave
    }

    override fun validate(showError: Boolean): Boolean {
        // An empty selection is validated as the empty string; otherwise the options are joined
        // without the value transform that value uses.
        val validation = validator.validate(if (selectedKeys.isEmpty()) "" else selectedKeys.joinValues())

        when (validation) {
            is Either.Right -> {
                // When showError is false, the layout's current error is left untouched whichever
                // way validation goes.
                if (showError) {
                    inputLayout.error = null
                }
            }

            is Either.Left -> {
                if (showError) {
                    inputLayout.error = validation.value
                }
            }
        }

        return validation.isRight()
    }

    /**
     * Example: one option shows its value in normal type, and three options show
     * picklist_selected_display formatted with 3 in italics; zero clears the text and leaves the
     * typeface as it was.
     */
    private fun showSelectedText(selectedKeys: Set<FilterValueOption>) {
        when (selectedKeys.size) {
            0 -> {
                editText.setText(null)
            }

            1 -> {
                editText.setText(selectedKeys.first().value)
                editText.setTypeface(null, Typeface.NORMAL)
            }

            else -> {
                editText.setText(editText.context.getString(R.string.picklist_selected_display, selectedKeys.size))
                editText.setTypeface(null, Typeface.ITALIC)
            }
        }
    }

    companion object {
        @JvmStatic
        private fun handleTouch(
            input: DashboardFilterListFieldInput,
            @Suppress("UNUSED_PARAMETER") view: View,
            event: MotionEvent
        ): Boolean {
            // Only the finger lifting opens the dialog; returning false leaves the event
            // unconsumed, so the EditText still handles the touch itself.
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    showListSelectionDialog(input)
                }
            }

            return false
        }

        private fun showListSelectionDialog(input: DashboardFilterListFieldInput) {
            // If the context yields no fragment manager, the touch does nothing.
            val fragmentManager = input.context.findFragmentManager()

            if (fragmentManager != null) {
                val dialogFragment = PicklistDialogFragment(
                    input.listTitle,
                    input.singleSelect,
                    DashboardFilterAdapter(input.selectType),
                    input.selectedKeys.toSet(),
                    { searchText: String -> input.optionsLoader(searchText) },
                    input.dataSelectedListener
                )

                // The tag includes the filter identifier, so each filter's dialog gets its own
                // tag.
                dialogFragment.show(fragmentManager, "PicklistDialogFragment-${input.identifier}")
            }
        }
    }
}
