/*
 * Holds the PDF preview screen's views. bind finds the PDF view, the copy-certification row and
 * that row's start label by id under the given root, and getRoot hands that root back.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.camera.VaultPdfView

/** The PDF preview's binding (layout preview_pdf_fragment), written by hand. */
class PreviewPdfFragmentBinding(
    private val rootView: View,
    val vaultPdfView: VaultPdfView,
    val copyCertificationLayout: View,
    val copyCertificationStart: TextView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = PreviewPdfFragmentBinding(
            view, view.findViewById(R.id.vault_pdf_view), view.findViewById(R.id.copy_certification_layout), view.findViewById(R.id.copy_certification_start),
        )
    }
}
