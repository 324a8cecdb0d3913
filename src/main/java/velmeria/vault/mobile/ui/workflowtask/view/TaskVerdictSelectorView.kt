/*
 * Shows the selectable verdicts as a radio group. setVerdicts replaces the options and, when a
 * chosen key is given, selects it. setEventHandler forwards the group's save events to the handler
 * through EventHandlerSaveListener, which is also given this view.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import event.TaskEvent
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.field.RadioGroupFieldInput

/**
 * Custom view used to display the current list of verdicts to choose from.
 */
internal class TaskVerdictSelectorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    attributeSetId: Int = 0
) : FrameLayout(context, attributeSet, attributeSetId) {
    var commentKey: String? = null

    private val verdictInput: RadioGroupFieldInput

    init {
        val layoutInflater = LayoutInflater.from(context)

        layoutInflater.inflate(R.layout.task_verdict_selector_view, this)

        // Construction fails if the inflated layout lacks verdictInput.
        verdictInput = ViewBindings.findChildViewById(this, R.id.verdictInput)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.verdictInput)
            )
    }

    fun setEventHandler(eventHandler: (TaskEvent) -> Unit) {
        verdictInput.setOnSaveListener(EventHandlerSaveListener(eventHandler, this))
    }

    /** The verdicts to choose from (key, label), [chosen] checked. */
    fun setVerdicts(verdicts: List<KeyLabel<String>>, chosen: String?) {
        verdictInput.options = verdicts
        // The chosen key is applied after the new options are in place; a null chosen leaves the
        // current value as it was.
        chosen?.let { verdictInput.value = it }
    }
}
