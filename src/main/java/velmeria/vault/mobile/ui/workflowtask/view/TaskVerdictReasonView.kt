package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.viewbinding.ViewBindings

import com.velmeria.vault.mobile.limited.R

import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.RequiredFieldValidator
import velmeria.vault.mobile.ui.field.picklist.DropdownPicklistFieldInput

/**
 * A view to display a picklist input for choosing a Verdict Reason.
 */
internal class TaskVerdictReasonView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
  private val reasonPicker: DropdownPicklistFieldInput

  init {
    LayoutInflater.from(context).inflate(R.layout.task_verdict_reason_view, this)

    reasonPicker =
      ViewBindings.findChildViewById<DropdownPicklistFieldInput>(this, R.id.reason_picker)
        ?: throw NullPointerException(
          "Missing required view with ID: " + resources.getResourceName(R.id.reason_picker),
        )
  }

  // Must be set before setVerdictValues gets a non-empty map. Otherwise reading it throws.
  lateinit var reasonKey: String

  /** The reasons to choose from (key, label), one required; [onSave] is told the chosen key. */
  fun configure(reasons: List<KeyLabel<String>>, onSave: (String, FieldInput) -> Unit) {
    reasonPicker.options = reasons
    reasonPicker.validator = RequiredFieldValidator(context.getString(R.string.validation_error_required_field), true)
    reasonPicker.setOnSaveListener(onSave)
  }

  fun validate() = reasonPicker.validate(true)

  // If the key is missing or the map is empty, the picker keeps whatever value it already had.
  fun setVerdictValues(verdictData: Map<String, String>) {
    // Show the value stored under the reason key, if any
    verdictData.entries.find { it.key == reasonKey }?.let {
      reasonPicker.value = it.value
    }
  }
}
