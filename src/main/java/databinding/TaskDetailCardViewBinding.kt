/*
 * Provides bindings for the task detail card and for the e-signature credentials form. The card
 * binding receives its views from the caller and finds only its title itself, once, at
 * construction. The credentials binding comes from inflate, which inflates the layout and looks up
 * its two inputs, title view, message and complete button by id in one step. Each getRoot returns
 * the view it was built on.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.ProgressButton
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureTitleView
import velmeria.vault.mobile.ui.workflowtask.view.TaskDueDateView
import velmeria.vault.mobile.ui.workflowtask.view.TaskStatusLabel

// The task card's and the credentials dialog's bindings (layouts task_detail_card_view, esignature_credentials_layout), written by hand.

/** The card's views; the title is looked up in [rootView], the card itself. */
class TaskDetailCardViewBinding(
    private val rootView: View,
    val taskAssignedDate: TextView,
    val taskAssignee: TextView,
    val taskDetails: TextView,
    val taskDueDateIcon: TaskDueDateView,
    val taskDueDateText: TaskDueDateView,
    val taskLabel: TaskStatusLabel,
    val taskTextGuideline: Guideline,
    val taskWebIcon: ImageView,
) : ViewBinding {
    /**
     * Searched for in the card's own view tree when the binding is constructed, not on each
     * access.
     */
    val taskTitle: TextView = rootView.findViewById(R.id.taskCard_title)

    override fun getRoot() = rootView
}

/**
 * The form that asks the signer for a username and password, with a title, a message and a
 * ProgressButton to complete.
 */
class EsignatureCredentialsLayoutBinding(
    private val rootView: View,
    val usernameInput: EditText,
    val passwordInput: EditText,
    val titleView: ESignatureTitleView,
    val message: TextView,
    val completeButton: ProgressButton,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            inflater.inflate(R.layout.esignature_credentials_layout, parent, attach).let {
                EsignatureCredentialsLayoutBinding(
                    it, it.findViewById(R.id.username_input), it.findViewById(R.id.password_input), it.findViewById(R.id.title_view),
                    it.findViewById(R.id.message), it.findViewById(R.id.complete_button),
                )
            }
    }
}
