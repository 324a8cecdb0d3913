/*
 * Holds a task verdict's e-signature section: an input label, the ESignatureView and the button
 * that applies the signature, under a LinearLayout root. It is built from views the caller passes
 * in.
 */
package databinding

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.viewbinding.ViewBinding
import com.google.android.material.textview.MaterialTextView
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureView

/** The verdict's e-signature view's binding (layout task_verdict_e_signature_view). */
class TaskVerdictESignatureViewBinding(
    private val rootView: LinearLayout,
    val applySignatureButton: AppCompatButton,
    val inputLabel: MaterialTextView,
    val signatureView: ESignatureView,
) : ViewBinding {
    override fun getRoot() = rootView
}
