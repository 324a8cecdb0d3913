/*
 * Starts the biometric e-signature flow when a dialog button is clicked, whichever button it is,
 * since dialog and which are ignored. onClick builds the prompt text from two string resources. It
 * then launches showBiometricESignature in the lifecycle scope of the last fragment in the
 * fragment manager, passing along all constructor values.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import auth.biometric.BiometricPromptHelper
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.launch

internal class ESignatureClickListener(
    private val view: TaskVerdictESignatureView,
    private val fragmentManager: FragmentManager,
    private val eventHandler: Function1<*, Unit>,
    private val useBiometric: Boolean,
    private val recordId: String,
    private val name: String,
    private val username: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val promptInfo = BiometricPromptHelper.buildPromptInfo(
            view.context,
            R.string.e_signature_biometric_prompt_title,
            R.string.e_signature_biometric_prompt_message
        )

        val fragments = fragmentManager.fragments
        // The last entry of the list is used as host; with no fragments added this index is -1 and
        // the lookup throws.
        val topFragment = fragments[fragments.size - 1]

        topFragment.lifecycleScope.launch {
            showBiometricESignature(
                topFragment,
                promptInfo,
                eventHandler,
                useBiometric,
                view,
                fragmentManager,
                recordId,
                name,
                username)
        }
    }
}
