/*
 * Runs end-to-end tests of the workflow task detail and completion screens, reached through the
 * app from the task list with a stored session against the test server. Each test opens a task
 * through showTasks and tapTask and then uses until to wait for navigation destinations, list
 * contents or snackbar texts, because loading and server calls finish asynchronously. The helpers
 * read state straight from the views. completeProtocolA and submitAndReturnToTheList frame the
 * completion tests, which differ only in how the chosen verdict is made to go through.
 */
package velmeria.vault.mobile.ui.workflowtask

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.biometricPromptShowing
import androidx.biometric.succeedBiometricPrompt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.ui.field.TextFieldInput
import velmeria.vault.mobile.ui.field.picklist.DropdownPicklistFieldInput
import velmeria.vault.mobile.ui.view.ProgressButton
import velmeria.vault.mobile.ui.workflowtask.completion.detail.DocumentItem
import velmeria.vault.mobile.ui.workflowtask.completion.detail.TaskDocumentAdapter
import velmeria.vault.mobile.ui.workflowtask.list.WorkflowTaskPagingAdapter

/** A task's detail and completion, from the task list, against the stand-in; alex in vault 7. */
class TaskDetailTest : AppTest() {
    /**
     * These are getters rather than stored values because the views change as the tests navigate
     * between screens.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.task_recycler_view)
    private val documents get() = activity.findViewById<RecyclerView>(R.id.task_details_document_list)

    /**
     * The list's adapter is a ConcatAdapter whose last part is the paging adapter; any mismatch
     * along the way gives an empty list, so until can poll before the list exists.
     */
    private fun titles() = ((list?.adapter as? ConcatAdapter)?.adapters?.last() as? WorkflowTaskPagingAdapter)?.snapshot()?.items?.map { it.title }.orEmpty()

    /** The document rows: each document's name, a subtitle's text. */
    private fun rows() = (documents.adapter as TaskDocumentAdapter).currentList.map {
        // Every kind of entry maps to a string, so rows gives the order a user sees, with subtitle
        // rows in place.
        when (it) {
            is DocumentItem.Document -> it.document.name
            is DocumentItem.Excluded -> it.document.name
            is DocumentItem.Subtitle -> it.text
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun button(id: Int) = activity.findViewById<ProgressButton>(id)

    /** The texts of the snackbars shown. */
    private fun snackbars(view: View = activity.window.decorView): List<String> = when {
        // Matching on the snackbar_text id anywhere in the hierarchy collects every snackbar on
        // screen, not only the newest; the next case recurses into each ViewGroup.
        view.id == R.id.snackbar_text -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { snackbars(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun showTasks() {
        // The session is stored before launch so the app opens signed in and reaches the library.
        storeSession()
        launch()
        // The Tasks tab is selected only once the library is showing and the bottom navigation
        // exists.
        until { navController.currentDestination?.id == R.id.libraryFragment }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.workflowTaskListFragment
        // Waits for the first loaded tasks, whatever they are.
        until { titles().isNotEmpty() }
    }

    /** Taps the list's task [title]; its detail shows the task. */
    private fun tapTask(title: String) {
        // Adapter position 0 holds the count header, so a title at snapshot index 2 sits at
        // adapter position 3.
        val position = titles().indexOf(title) + 1 // after the count header
        // A view holder exists only for a laid-out row, so the list scrolls first and the wait
        // lets layout bind the row.
        list.scrollToPosition(position)
        until { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        until { navController.currentDestination?.id == R.id.taskDetailFragment }
    }

    private fun tapDocument(position: Int, id: Int = View.NO_ID) {
        documents.scrollToPosition(position)
        until { documents.findViewHolderForAdapterPosition(position) != null }
        // With no id the whole row is tapped; otherwise the row's child with that id, such as the
        // remove button.
        documents.findViewHolderForAdapterPosition(position)!!.itemView.run { if (id == View.NO_ID) this else findViewById(id) }.performClick()
    }

    /** Review Protocol A's completion screen, with [verdict] chosen. */
    private fun completeProtocolA(verdict: String) {
        showTasks()
        tapTask("Review Protocol A")
        // As acceptThenUndo shows, the complete button can be disabled, so the tap waits until the
        // loaded detail enables it.
        until { button(R.id.task_details_complete).isEnabled }
        button(R.id.task_details_complete).performClick()
        val decor = activity.window.decorView
        // Verdict options are found by their view tag, such as "changes" or "approved"; the wait
        // covers both the navigation and the options being built.
        until { navController.currentDestination?.id == R.id.taskCompletionFragment && decor.findViewWithTag<RadioButton>(verdict) != null }
        decor.findViewWithTag<RadioButton>(verdict).performClick()
    }

    private fun signature() = activity.findViewById<View>(R.id.signature_view)

    /** Completes the task and waits for the list without it. */
    private fun submitAndReturnToTheList() {
        button(R.id.task_completion_submit).performClick()
        // Success is judged from the list: back on it, loaded, and without the completed task.
        until { navController.currentDestination?.id == R.id.workflowTaskListFragment && titles().isNotEmpty() && "Review Protocol A" !in titles() }
    }

    @Test
    fun openingATaskShowsItsCardAndDocuments() {
        showTasks()
        tapTask("Review Protocol A")
        // Protocol A comes first and the Study Binder second.
        until { text(R.id.taskCard_title) == "Review Protocol A" && rows() == listOf("Protocol A", "Study Binder") }
        assertEquals("Review the protocol before approval.", text(R.id.taskCard_details))
        assertEquals("2 of 2 document tasks remaining", text(R.id.task_details_documents_remaining))
        // a binder does not open; a removed document goes under the subtitle
        tapDocument(1)
        until { "Binders can't be opened in the app." in snackbars() }
        tapDocument(0, R.id.task_document_remove)
        // Removing Protocol A moves it below a subtitle row, so it ends at position 2 and the
        // remaining count drops from 2 to 1.
        until { rows() == listOf("Study Binder", "Verdict not applied", "Protocol A") }
        assertEquals("1 of 2 document tasks remaining", text(R.id.task_details_documents_remaining))
        // The excluded document still opens; its row leads to the document screen with that
        // document's version id as the argument.
        tapDocument(2)
        until { navController.currentDestination?.id == R.id.documentFragment }
        assertEquals("101_1_0", navController.currentBackStackEntry?.arguments?.getString("documentVersionId"))
    }

    @Test
    fun acceptThenUndo() {
        showTasks()
        tapTask("Approve Consent Form A")
        val accept = button(R.id.task_details_accept_action)
        // Before acceptance the action offers to accept and the complete button stays disabled.
        until { accept.isVisible && accept.getButtonText() == "Accept task" && rows() == listOf("Consent Form A") }
        assertFalse(button(R.id.task_details_complete).isEnabled)
        // The same button toggles: accepting turns its label to undo and enables completion, and a
        // second tap gives the task back; each step is confirmed by a snackbar.
        accept.performClick()
        until { "Task accepted" in snackbars() && accept.getButtonText() == "Undo acceptance" }
        assertEquals(true, button(R.id.task_details_complete).isEnabled)
        accept.performClick()
        until { "Task given back" in snackbars() && accept.getButtonText() == "Accept task" }
        assertFalse(button(R.id.task_details_complete).isEnabled)
    }

    @Test
    fun completingWithAVerdictAndACommentRemovesItFromTheList() {
        completeProtocolA("changes")
        until { activity.findViewById<View>(R.id.comment_input) != null }
        // The "changes" verdict brings up a reason picker and a comment field; the reason is set
        // directly on the input.
        activity.findViewById<DropdownPicklistFieldInput>(R.id.reason_picker).value = "errors"
        // the required comment is missing: the field says so and nothing is sent
        button(R.id.task_completion_submit).performClick()
        // The error is read right after the click, without until, so the required-field check has
        // to run synchronously on the click.
        assertEquals("This field is required.", activity.findViewById<TextFieldInput>(R.id.comment_input).inputView.error)
        activity.findViewById<TextFieldInput>(R.id.comment_input).value = "Section 2 is out of date."
        submitAndReturnToTheList()
    }

    @Test
    fun aVerdictThatNeedsASignatureCompletesWithTheCredentialsDialogAndFailsWithAWrongPassword() {
        completeProtocolA("approved")
        // the server refuses the verdict without an e-signature
        button(R.id.task_completion_submit).performClick()
        // The first submit is refused by the server, and only after that is the signature flow
        // started.
        until { "A valid e-signature is required." in snackbars() }
        activity.findViewById<View>(R.id.apply_signature_button).performClick()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.password_input) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Fills both credential fields and presses complete on the same dialog, so the second
        // attempt reuses the dialog that the failed attempt left open.
        fun sign(password: String) {
            dialog.findViewById<EditText>(R.id.username_input).setText("alex")
            dialog.findViewById<EditText>(R.id.password_input).setText(password)
            dialog.findViewById<View>(R.id.complete_button).performClick()
        }
        sign("wrong")
        // The complete button becomes clickable again once the failed attempt finishes, which is
        // the signal to check the state.
        until { dialog.findViewById<ProgressButton>(R.id.complete_button).isClickable }
        // After a wrong password the dialog stays open and no signature is shown.
        assertEquals(true to false, dialog.isShowing to signature().isVisible)
        sign("vault-pass-1")
        until { !dialog.isShowing && signature().isVisible }
        // The signature shows the signer's display name from the server, not the username that was
        // typed.
        assertEquals("Alex Morgan", activity.findViewById<TextView>(R.id.name).text.toString())
        submitAndReturnToTheList()
    }

    @Test
    fun theBiometricPathSigns() {
        // With credentials stored for biometrics, the signature button opens an AlertDialog whose
        // positive button leads on to the biometric prompt.
        container.biometricRepo.store("alex", "vault-pass-1")
        completeProtocolA("approved")
        activity.findViewById<View>(R.id.apply_signature_button).performClick()
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { biometricPromptShowing(activity) }
        // The prompt's success alone is enough for the signature to appear, with no password
        // typed.
        succeedBiometricPrompt(activity)
        until { signature().isVisible }
        submitAndReturnToTheList()
    }

    @Test
    fun aTaskTheServerNoLongerHasShowsTheErrorAndReturnsToTheList() {
        showTasks()
        // The task is removed after the list has loaded, so it is still listed and can be tapped,
        // but opening its detail fails.
        server.removeTask("701")
        tapTask("Review Protocol A")
        until { "This task is no longer available." in snackbars() && navController.currentDestination?.id == R.id.workflowTaskListFragment }
        // This is a separate wait because the list reloads after the navigation back and must then
        // drop the task.
        until { titles().isNotEmpty() && "Review Protocol A" !in titles() }
    }
}
