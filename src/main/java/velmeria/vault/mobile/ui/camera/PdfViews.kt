/*
 * Binds a generated PDF and the camera state to the preview and save screens. VaultPdfView shows a
 * GeneratedPdf's pages stacked vertically. CopyCertificationAdapter lists the pages with their
 * selection checks. The two observers turn the copy-certification row and the upload button on or
 * off from each CameraState they receive. RoleClickListener navigates from the preview to copy
 * certification.
 */
package velmeria.vault.mobile.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.util.navigateSafe

/** A generated PDF's pages, one under another. */
class VaultPdfView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    suspend fun load(pdf: GeneratedPdf) {
        // Every page's JPEG is decoded off the main thread. The views are replaced only
        // afterwards, back on the caller's context, so the old pages stay on screen until the new
        // ones are ready.
        val pages = withContext(Dispatchers.Default) { pdf.pages() }
        removeAllViews()
        pages.forEach { addView(ImageView(context).apply { adjustViewBounds = true; setImageBitmap(it) }) }
    }
}

/** The PDF's pages to certify, each with its check; a tap on a page goes to [onClick]. */
class CopyCertificationAdapter(
    private val context: Context,
    items: List<PdfPageItem>,
    private val onClick: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items = items
        set(value) {
            field = value
            // Any new list rebinds every row, because no diff is computed.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.copy_certification_item, parent, false),
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<ImageView>(R.id.copy_certification_page).setImageBitmap(item.image)
        holder.itemView.findViewById<CheckBox>(R.id.copy_certification_check).apply {
            // The label is 1-based: position 0 reads as page 1.
            text = context.getString(R.string.pdf_generation_page, position + 1)
            isChecked = item.isSelected
        }
        holder.onRowClick(onClick)
    }
}

/** Starts copy certification from the preview. */
class RoleClickListener(private val fragment: PreviewPdfFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.findNavController().navigateSafe(R.id.openCopyCertification)
    }
}

/** The preview's copy-certification row follows the state. */
class PreviewPdfObserver(private val fragment: PreviewPdfFragment) : Observer<CameraState> {
    override fun onChanged(value: CameraState) {
        // A null generator state hides the row, just as false does.
        fragment.binding.copyCertificationLayout.isVisible = value.pdfGeneratorState?.showCopyCertification == true
        fragment.binding.copyCertificationStart.text = fragment.getCertificationButtonText(value)
    }
}

/** The save screen follows the state: the copy-certification row, and the upload once there is a PDF. */
class CameraStateObserver(private val fragment: SavePdfFragment) : Observer<CameraState> {
    override fun onChanged(value: CameraState) {
        // With no view, the fragment's view is not yet created or is already destroyed, so there
        // is nothing to update.
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.save_document_certification).isVisible = value.pdfGeneratorState?.requiresCopyCertification == true
        // Upload stays disabled until the state holds a generated PDF.
        view.findViewById<View>(R.id.save_document_upload_button).isEnabled = value.pdfGeneratorState?.generatedPdf != null
    }
}
