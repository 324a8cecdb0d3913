/*
 * Hand-written view bindings for the PDF save and copy-certification screens. Each bind looks up
 * child views by id in the inflated layout, and an included layout gets its own binding built from
 * the included root. An id missing from the layout makes bind throw when the null reaches a
 * non-null parameter.
 */
package velmeria.vault.mobile.databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

// The PDF screens' bindings (layouts save_pdf_fragment, copy_certification_fragment), written by hand.

/** The frame holding a screen's action button. */
class ActionButtonLayoutBinding(private val rootView: View, val button: View) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * Wraps the included save_document_upload layout; progressButton is its
 * save_document_upload_button.
 */
class SaveDocumentUploadBinding(private val rootView: View, val progressButton: View) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * bind reads the button from inside the action_button_layout include, not from the screen root.
 */
class CopyCertificationFragmentBinding(
    private val rootView: View,
    val actionButtonLayout: ActionButtonLayoutBinding,
    val copyCertificationList: RecyclerView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = CopyCertificationFragmentBinding(
            view,
            view.findViewById<View>(R.id.action_button_layout).let { ActionButtonLayoutBinding(it, it.findViewById(R.id.button)) },
            view.findViewById(R.id.copy_certification_list),
        )
    }
}

class SavePdfFragmentBinding(
    private val rootView: View,
    val saveDocumentViewPreviewButton: View,
    val saveDocumentNameText: EditText,
    val saveDocumentCertification: View,
    val copyCertificationActionRow: View,
    val copyCertificationSwitch: CompoundButton,
    val saveDocumentUpload: SaveDocumentUploadBinding,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Views are passed by position, so their order must match the constructor's. The upload
         * button is looked up inside its include.
         */
        @JvmStatic
        fun bind(view: View) = SavePdfFragmentBinding(
            view, view.findViewById(R.id.save_document_view_preview_button), view.findViewById(R.id.save_document_name_text),
            view.findViewById(R.id.save_document_certification), view.findViewById(R.id.copy_certification_action_row),
            view.findViewById(R.id.copy_certification_switch),
            view.findViewById<View>(R.id.save_document_upload).let { SaveDocumentUploadBinding(it, it.findViewById(R.id.save_document_upload_button)) },
        )
    }
}
