package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import auth.biometric.BiometricPromptHelper
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import event.PickerValueClickEvent
import event.TaskEvent
import kotlinx.coroutines.suspendCancellableCoroutine
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.esignature.SignatureMethod
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.ui.field.FieldInput
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEvent
import velmeria.vault.mobile.ui.workflowtask.esignature.BaseESignatureViewModel
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureCredentialsDialogFragment
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureSAMLDialogFragment
import velmeria.vault.mobile.util.requireVaultContainer

/**
 * The biometric e-signature: the device's prompt, then the token the server gives for the verified
 * signer, handed to [eventHandler]. When either fails, the user signs as the vault signs in: with a
 * password when [isBasicAuth], else on the vault's sign-in page.
 */
internal suspend fun showBiometricESignature(
    fragment: Fragment,
    promptInfo: BiometricPrompt.PromptInfo,
    eventHandler: Function1<*, Unit>,
    isBasicAuth: Boolean,
    view: TaskVerdictESignatureView,
    fragmentManager: FragmentManager,
    recordId: String,
    name: String,
    username: String,
) {
    @Suppress("UNCHECKED_CAST")
    val handler = eventHandler as (PickerValueClickEvent) -> Unit
    val verified = suspendCancellableCoroutine<Response<ErrorResult, BiometricPrompt.AuthenticationResult>> {
        BiometricPromptHelper.createPrompt(fragment, it).authenticate(promptInfo)
    }
    val vault = fragment.requireVaultContainer()
    val verifier = object : BaseESignatureViewModel(recordId, name, handler, "${vault.vaultId}", vault.repository) {}
    if (verified is Response.Success) verifier.requestVerification(SignatureMethod.BIOMETRIC)
    val state = verifier.state.value
    when {
        state is BaseESignatureViewModel.VerificationState.Success -> verifier.onTokenSuccessHandler(state.eSignatureToken)
        isBasicAuth -> ESignatureCredentialsDialogFragment(recordId, name, handler).show(fragmentManager, "e_signature_credentials_dialog_fragment")
        else -> view.showSsoDialog(fragmentManager, handler, recordId, username, name)
    }
}

/** The SSO confirmation's OK: the vault's sign-in page, in the SAML dialog that hands [eventHandler] the token. */
internal class SsoConfirmListener(
    @Suppress("unused") private val signatureView: TaskVerdictESignatureView,
    private val fragmentManager: FragmentManager,
    private val eventHandler: (PickerValueClickEvent) -> Unit,
    private val recordId: String,
    private val name: String,
    private val email: String,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) =
        ESignatureSAMLDialogFragment(recordId, name, email, eventHandler).show(fragmentManager, "e_signature_saml_dialog_fragment")
}

/** A dialog button that only closes its dialog. */
object CancelDialogAction : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

/** The verdict selector's save listener: the checked verdict's key goes to [eventHandler]. */
internal class EventHandlerSaveListener(
    private val eventHandler: (TaskEvent) -> Unit,
    @Suppress("unused") private val view: TaskVerdictSelectorView,
) : (String, FieldInput) -> Unit {
    override fun invoke(value: String, input: FieldInput) = eventHandler(TaskCompletionEvent.VerdictChosen(value))
}

/** A task's status as a label: available, assigned or in progress. */
class TaskStatusLabel(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var status: String = ""
        set(value) {
            field = value
            text = context.getString(
                when (value) {
                    WorkflowTask.AVAILABLE -> R.string.task_status_available
                    WorkflowTask.IN_PROGRESS -> R.string.task_status_in_progress
                    else -> R.string.task_status_assigned
                }
            )
        }
}
