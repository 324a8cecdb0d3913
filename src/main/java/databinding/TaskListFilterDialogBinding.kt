/*
 * Holds the task list filter dialog's views: the sortingStrategy RadioGroup with four buttons
 * (assigned or due date, each newest or oldest first) and the filterStatus RadioGroup with all,
 * available and my tasks. Callers pass the views in; there is no bind or inflate.
 */
package databinding

import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewbinding.ViewBinding

/** The binding of task_list_filter_dialog (the task list's sort and status). */
class TaskListFilterDialogBinding(
    private val rootView: LinearLayout,
    val filterAllTasks: RadioButton,
    val filterAvailableTasks: RadioButton,
    val filterMyTasks: RadioButton,
    val filterStatus: RadioGroup,
    val sortAssignedNewestFirst: RadioButton,
    val sortAssignedOldestFirst: RadioButton,
    val sortDueNewestFirst: RadioButton,
    val sortDueOldestFirst: RadioButton,
    val sortingStrategy: RadioGroup,
) : ViewBinding {
    override fun getRoot() = rootView
}
