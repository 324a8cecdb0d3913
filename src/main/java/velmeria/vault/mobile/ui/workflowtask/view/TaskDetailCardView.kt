/*
 * Inflates a task card layout into this ConstraintLayout and fills it from a WorkflowTask. The
 * binding is built by hand: each child is looked up by ID, and a missing one throws at
 * construction. Assigning workflowTask copies title, details, due date, date text, status and web
 * flag into the children. truncate switches title and details between clamped and unlimited line
 * counts.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import databinding.TaskDetailCardViewBinding
import delegates.observable
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.ui.util.TemporalTextFormatter

/**
 * View used to display a [WorkflowTask]'s details in a Card.
 */
class TaskDetailCardView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * inflate with this as root attaches the layout and returns this card, so every child lookup
     * below searches the card itself.
     */
    private val binding: TaskDetailCardViewBinding = LayoutInflater.from(context)
        .inflate(R.layout.task_detail_card_view, this)
        .let {
            TaskDetailCardViewBinding(
                it,
                it.requireChildView(R.id.taskCard_assignedDate),
                it.requireChildView(R.id.taskCard_assignee),
                it.requireChildView(R.id.taskCard_details),
                it.requireChildView(R.id.taskCard_dueDateIcon),
                it.requireChildView(R.id.taskCard_dueDateText),
                it.requireChildView(R.id.taskCard_label),
                it.requireChildView(R.id.taskCard_textGuideline),
                it.requireChildView(R.id.taskCard_web_icon)
            )
        }

    /**
     * A null assignment changes nothing, so the previous task's values stay on screen.
     */
    var workflowTask: WorkflowTask? by observable<WorkflowTask?>(null) { _, workflowTask ->
        if (workflowTask != null) {
            with(binding) {
                taskTitle.text = workflowTask.title
                taskDetails.text = workflowTask.details
                taskDueDateIcon.dueDate = workflowTask.dueDate
                taskDueDateText.dueDate = workflowTask.dueDate
                // The date line prefers dueDateTime and falls back to assignedDate only when
                // dueDateTime is null.
                taskAssignedDate.text = with(workflowTask) {
                    dueDateTime?.let { TemporalTextFormatter.format(it, context) }
                        ?: TemporalTextFormatter.format(assignedDate, context)
                }
                taskLabel.status = workflowTask.status
                taskWebIcon.visibility = if (workflowTask.isWeb()) VISIBLE else INVISIBLE
            }
        }
    }

    /**
     * True limits the title to one line and details to two, each ending in an ellipsis; false
     * removes both limits.
     */
    var truncate: Boolean by observable(false) { _, truncate ->
        if (truncate) {
            binding.taskTitle.ellipsize = TextUtils.TruncateAt.END
            binding.taskTitle.maxLines = 1
            binding.taskDetails.ellipsize = TextUtils.TruncateAt.END
            binding.taskDetails.maxLines = 2
        } else {
            binding.taskTitle.ellipsize = null
            binding.taskTitle.maxLines = Integer.MAX_VALUE
            binding.taskDetails.ellipsize = null
            binding.taskDetails.maxLines = Integer.MAX_VALUE
        }
    }

    /**
     * Overrides only the details text; a later workflowTask assignment writes details again.
     */
    fun setCardDetails(details: String) {
        binding.taskDetails.text = details
    }

    // Looks up a required child of the inflated layout, failing with the missing view's resource name.
    private fun <T : View> View.requireChildView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
