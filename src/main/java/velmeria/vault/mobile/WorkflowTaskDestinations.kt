package velmeria.vault.mobile

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R

object WorkflowTaskDestinations {
    /** The completion screen of task [taskId], from its detail (task_detail_graph). */
    data class TaskCompletionDestination(val taskId: String) : NavDirections {
        override val actionId get() = R.id.completeTaskFromDetails
        override val arguments get() = bundleOf("taskId" to taskId)
    }
}
