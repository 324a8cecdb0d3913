package databinding

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import velmeria.vault.mobile.ui.workflowtask.esignature.ESignatureView

/**
 * Two bindings under one merged name: the progress button's (layout progress_button) and the
 * verdict's e-signature view's (layout task_verdict_e_signature_view); each sets its own views.
 */
class ProgressButtonBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    lateinit var progressButton: MaterialButton
    lateinit var progressButtonSecondary: MaterialButton
    lateinit var progressIndicator: ProgressBar
    lateinit var applySignatureButton: AppCompatButton
    lateinit var inputLabel: MaterialTextView
    lateinit var signatureView: ESignatureView

    constructor(rootView: FrameLayout, progressButton: MaterialButton, progressButtonSecondary: MaterialButton, progressIndicator: ProgressBar) :
        this(rootView) {
        this.progressButton = progressButton
        this.progressButtonSecondary = progressButtonSecondary
        this.progressIndicator = progressIndicator
    }

    constructor(rootView: LinearLayout, applySignatureButton: AppCompatButton, inputLabel: MaterialTextView, signatureView: ESignatureView) :
        this(rootView) {
        this.applySignatureButton = applySignatureButton
        this.inputLabel = inputLabel
        this.signatureView = signatureView
    }

    override fun getRoot() = rootView
}
