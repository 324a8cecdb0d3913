/*
 * Builds navigation directions for the task completion flow. The companion's create wraps a task
 * id in a destination object. ViewDocumentTaskCompletion packs a document version id and a
 * placeholder flag into arguments for its action.
 */
package velmeria.vault.mobile.ui.workflowtask.completion.detail

import android.os.Bundle

import androidx.navigation.NavDirections

import com.velmeria.vault.mobile.limited.R

import velmeria.vault.mobile.WorkflowTaskDestinations

/**
 * Navigation for the workflow task completion screen.
 */
class TaskCompletionNavigation {
    companion object {
        fun create(taskId: String): NavDirections {
            return WorkflowTaskDestinations.TaskCompletionDestination(taskId)
        }
    }

    data class ViewDocumentTaskCompletion(
        val documentVersionId: String,
        val isPlaceholder: Boolean
    ) :
        NavDirections {
        /**
         * A new Bundle is built on each read, and whatever reads these arguments must use these
         * same key strings.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("documentVersionId", documentVersionId)
            result.putBoolean("isPlaceholder", isPlaceholder)
            return result
        }

        override val actionId: Int get() {
            return R.id.viewDocumentTaskCompletion
        }
    }
}
