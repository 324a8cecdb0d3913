/*
 * Shows the e-signature part of a task verdict and, when asked to apply a signature, opens one of
 * three prompts chosen from the signature config: a confirm dialog when biometrics are enabled, a
 * credentials dialog fragment for basic authentication, or an SSO confirm dialog otherwise. The
 * init block inflates the layout, binds its three children by hand and looks up a fragment manager
 * from the context once. onApplySignature is the entry point and passes the record id, signer name
 * and event handler on to the helper that builds the chosen prompt. The view starts hidden and
 * stays so until something else changes its visibility.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBindings

import com.google.android.material.textview.MaterialTextView
import com.velmeria.vault.mobile.limited.R

import config.ESignatureConfig

import databinding.TaskVerdictESignatureViewBinding

import event.PickerValueClickEvent

import velmeria.vault.mobile.coredataapi.auth.type.BasicAuthenticationType
import velmeria.vault.mobile.ui.view.AlertDialogs
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureCredentialsDialogFragment
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureTitleView
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureView
import velmeria.vault.mobile.util.findFragmentManager

/**
 * Custom view for the e-signature part of a task verdict, opening the signature dialog that fits
 * the authentication type.
 */
internal class TaskVerdictESignatureView
/**
 * Overloads let XML inflation call the two-argument form. The attrs argument is forwarded to
 * the LinearLayout super constructor.
 */
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
  // Built by hand in init from the three looked-up children, not through an inflate call on the
  // binding class.
  val binding: TaskVerdictESignatureViewBinding
  // Resolved once at construction; when it is null, onApplySignature shows nothing and never calls
  // its event handler.
  val fragmentManager: FragmentManager?

  init {
    // Attaches the inflated layout to this view, so its children can be found from this in the
    // lookups below.
    LayoutInflater.from(context).inflate(R.layout.task_verdict_e_signature_view, this)

    // Look up the child views of the inflated layout
    val applySignatureButton =
      ViewBindings.findChildViewById<AppCompatButton>(this, R.id.apply_signature_button)
        ?: throw missingView(R.id.apply_signature_button)
    val inputLabel =
      ViewBindings.findChildViewById<MaterialTextView>(this, R.id.inputLabel)
        ?: throw missingView(R.id.inputLabel)
    val signatureView =
      ViewBindings.findChildViewById<ESignatureView>(this, R.id.signature_view)
        ?: throw missingView(R.id.signature_view)
    binding = TaskVerdictESignatureViewBinding(this, applySignatureButton, inputLabel, signatureView)

    fragmentManager = context.findFragmentManager()

    orientation = VERTICAL
    visibility = GONE
  }

  // Builds the exception thrown when a required child is absent, naming the resource so that a
  // layout mismatch is easy to trace.
  private fun missingView(id: Int): NullPointerException =
    NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

  // The biometric flag is checked before the authentication type, so a basic-auth config with
  // biometrics on still gets the confirm dialog; biometrics off with basic auth gives the
  // credentials dialog, and any other combination gives the SSO dialog.
  fun onApplySignature(
    eSignatureConfig: ESignatureConfig,
    eventHandler: (PickerValueClickEvent) -> Unit,
  ) {
    fragmentManager?.let { fm ->
      val name =
        eSignatureConfig.signer
      if (eSignatureConfig.biometricEnabled) {
        // Passed on as useBiometric, so biometrics enabled with a non-basic type yields
        // useBiometric false.
        val isBasicAuth =
          eSignatureConfig.authenticationType ==
            BasicAuthenticationType

        showVaultESignatureDialog(
          fragmentManager = fm,
          eventHandler = eventHandler,
          isBasicAuth = isBasicAuth,
          recordId = eSignatureConfig.recordId,
          email = eSignatureConfig.email,
          name = name,
        )
      } else if (eSignatureConfig.authenticationType == BasicAuthenticationType) {
        displayBasicESignature(
          fragmentManager = fm,
          eventHandler = eventHandler,
          recordId = eSignatureConfig.recordId,
          name = name,
        )
      } else {
        showSsoDialog(fm, eventHandler, eSignatureConfig.recordId, eSignatureConfig.email, name)
      }
    }
  }

  // Confirm dialog titled with the signer name and email; OK runs ESignatureClickListener, which
  // gets the email as username, and Cancel runs CancelDialogAction.
  private fun showVaultESignatureDialog(
    fragmentManager: FragmentManager,
    eventHandler: (PickerValueClickEvent) -> Unit,
    isBasicAuth: Boolean,
    recordId: String,
    email: String,
    name: String,
  ) {
    val yesAction =
      ESignatureClickListener(
        view = this,
        fragmentManager = fragmentManager,
        eventHandler = eventHandler,
        useBiometric = isBasicAuth,
        recordId = recordId,
        name = name,
        username = email,
      )

    val yesButton = DialogButton(context.getString(R.string.button_ok), yesAction)

    val noButton = DialogButton(context.getString(R.string.button_cancel), CancelDialogAction)

    AlertDialogs.show(
      context,
      ESignatureTitleView(context).apply {
        this.name = name
        this.email = email
      },
      context.getString(R.string.e_signature_biometric_message),
      yesButton,
      noButton,
    )
  }

  private fun displayBasicESignature(
    fragmentManager: FragmentManager,
    eventHandler: (PickerValueClickEvent) -> Unit,
    recordId: String,
    name: String,
  ) {
    // Each event from the credentials dialog goes straight to eventHandler; the fixed tag names
    // the fragment in the fragment manager.
    ESignatureCredentialsDialogFragment(recordId, name) { event ->
      eventHandler(event)
    }.show(fragmentManager, E_SIGNATURE_CREDENTIALS_DIALOG_FRAGMENT)
  }

  // Builds the same titled dialog as the biometric path, but with the SSO message and an
  // SsoConfirmListener as the OK action.
  fun showSsoDialog(
    fragmentManager: FragmentManager,
    eventHandler: (PickerValueClickEvent) -> Unit,
    recordId: String,
    email: String,
    name: String,
  ) {
    AlertDialogs.show(
      context = context,
      title =
        ESignatureTitleView(this.context).apply {
          this.name = name
          this.email = email
        },
      message = context.getString(R.string.e_signature_sso_message),
      positive =
        DialogButton(
          context.getString(R.string.button_ok),
          SsoConfirmListener(
            signatureView = this,
            fragmentManager = fragmentManager,
            eventHandler = eventHandler,
            recordId = recordId,
            name = name,
            email = email,
          ),
        ),
      negative = DialogButton(context.getString(R.string.button_cancel), CancelDialogAction),
    )
  }

  companion object {
    private const val E_SIGNATURE_CREDENTIALS_DIALOG_FRAGMENT = "e_signature_credentials_dialog_fragment"
  }
}
