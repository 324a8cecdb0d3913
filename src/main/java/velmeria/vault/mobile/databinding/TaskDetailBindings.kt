/*
 * Holds ViewBindings for the task detail and task completion screens. Each bind keeps the inflated
 * view as the root and looks up every child by id beneath it. The layout must carry each id with a
 * view of the declared type, or bind throws. Arguments are matched to the constructor by position.
 * Several parameters share a type, such as the ProgressButtons or the plain Views, so swapping two
 * ids would still compile while wiring the wrong views. The completion binding is internal and
 * visible only inside its module.
 */
package velmeria.vault.mobile.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.ProgressButton
import velmeria.vault.mobile.ui.workflowtask.view.TaskDetailCardView
import velmeria.vault.mobile.ui.workflowtask.view.TaskVerdictESignatureView
import velmeria.vault.mobile.ui.workflowtask.view.TaskVerdictReasonView
import velmeria.vault.mobile.ui.workflowtask.view.TaskVerdictSelectorView

// The task detail's and completion's bindings (layouts task_details_fragment, task_completion_fragment), written by hand.

class TaskDetailsFragmentBinding(
    private val rootView: View,
    val taskDetailsCard: TaskDetailCardView,
    val taskDetailsDocumentList: RecyclerView,
    val taskDetailsComplete: ProgressButton,
    val taskDetailsAcceptAction: ProgressButton,
    val taskDetailsLoading: View,
    val taskDetailsUiGroup: View,
    val taskDetailsDocumentsRemaining: TextView,
    val taskDetailsRuInstructions: View,
) : ViewBinding {
    /**
     * The root is typed only as View, so this binding puts no constraint on the layout's root
     * type.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * The argument order must follow the constructor. taskDetailsComplete and
         * taskDetailsAcceptAction are both ProgressButtons, and loading, ui group and instructions
         * are all plain Views, so a swap among them is not caught by the compiler.
         */
        @JvmStatic
        fun bind(view: View) = TaskDetailsFragmentBinding(
            view, view.findViewById(R.id.task_details_card), view.findViewById(R.id.task_details_document_list),
            view.findViewById(R.id.task_details_complete), view.findViewById(R.id.task_details_accept_action),
            view.findViewById(R.id.task_details_loading), view.findViewById(R.id.task_details_ui_group),
            view.findViewById(R.id.task_details_documents_remaining), view.findViewById(R.id.task_details_ru_instructions),
        )
    }
}

/**
 * The completion screen's binding, internal to its module. Its fields drop the ids' task_verdict_
 * prefix, and submit comes from task_completion_submit.
 */
internal class TaskCompletionFragmentBinding(
    private val rootView: View,
    val verdictSelector: TaskVerdictSelectorView,
    val reason: TaskVerdictReasonView,
    val comments: LinearLayout,
    val eSignature: TaskVerdictESignatureView,
    val submit: ProgressButton,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The ids are passed in constructor order: selector, reason, comments, e-signature,
         * submit. comments must be a LinearLayout, or the call fails when bind runs.
         */
        @JvmStatic
        fun bind(view: View) = TaskCompletionFragmentBinding(
            view, view.findViewById(R.id.task_verdict_selector), view.findViewById(R.id.task_verdict_reason),
            view.findViewById(R.id.task_verdict_comments), view.findViewById(R.id.task_verdict_e_signature),
            view.findViewById(R.id.task_completion_submit),
        )
    }
}
