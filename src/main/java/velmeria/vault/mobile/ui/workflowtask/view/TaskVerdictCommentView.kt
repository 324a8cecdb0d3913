/*
 * Renders one labeled comment field for a verdict. configure must run first. It records the
 * comment key and gives the inner TextFieldInput its hint, a 500-character limit, a required-field
 * validator and the save callback. setVerdictValues later fills the field from saved verdict data
 * by that key, and validate runs the input's validator.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import verdict.Verdict
import velmeria.vault.mobile.ui.camera.imageeditor.markIfSelected
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.field.RequiredFieldValidator
import velmeria.vault.mobile.ui.field.TextFieldInput

/**
 * Custom view used to render a single verdict submitted comment key.
 */
internal class TaskVerdictCommentView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    attributeSetId: Int = 0
): FrameLayout(context, attributeSet, attributeSetId) {
    private val input: TextFieldInput

    lateinit var commentKey: String

    init {
        val layoutInflater = LayoutInflater.from(context)

        layoutInflater.inflate(R.layout.task_verdict_comment_view, this)

        // Throws at construction if the layout lacks the comment input, naming the missing
        // resource.
        input = ViewBindings.findChildViewById(this, R.id.comment_input)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.comment_input)
            )
    }

    fun configure(verdictCommentPair: Pair<String, Verdict.Comment>, onSave: (String, FieldInput) -> Unit) {
        val (key, verdictComment) = verdictCommentPair
        commentKey = key

        verdictComment.apply {
            input.inputView.hint = markIfSelected(isRequired, label)
            input.setMaxLength(500)
            input.validator = (
                RequiredFieldValidator(input.context.getString(R.string.validation_error_required_field), isRequired)
            )
            input.setOnSaveListener(onSave)
        }
    }

    fun validate() = input.validate(true)

    /**
     * Reads commentKey, so calling it before configure throws; a map without the key leaves the
     * current value unchanged.
     */
    fun setVerdictValues(verdictData: Map<String, String>) {
        verdictData.entries.firstOrNull { it.key == commentKey }?.let {
            input.value = it.value
        }
    }
}
