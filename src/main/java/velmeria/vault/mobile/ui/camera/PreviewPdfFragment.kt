/*
 * Shows the generated PDF held in the camera ViewModel and, when the PDF-generation state asks for
 * it, a copy-certification section. All setup happens in onAppInitialized, which reads the current
 * state value directly. One-off ViewModel events go to PreviewPdfObserver, and taps on the
 * certification button go to RoleClickListener.
 */
package velmeria.vault.mobile.ui.camera

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.velmeria.vault.mobile.limited.R
import databinding.PreviewPdfFragmentBinding
import kotlinx.coroutines.launch
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.util.viewBinding

class PreviewPdfFragment(factoryProducer: ViewModelProvider.Factory? = null) : AppStateFragment(
    R.layout.preview_pdf_fragment,
    factoryProducer
) {

    val binding: PreviewPdfFragmentBinding by viewBinding(PreviewPdfFragmentBinding::bind)

    // Shared with the other screens of the camera navigation graph
    val viewModel: CameraViewModel by createNavGraphViewModel(factoryProducer, R.id.camera_graph) { handle ->
        CameraViewModel(handle)
    }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        // An empty title, so the toolbar shows no text over the preview.
        toolbarOperator.setTitle("")
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Loads only when a generated PDF exists, and otherwise the viewer stays empty.
            viewModel.state.value.pdfGeneratorState?.generatedPdf?.let {
                binding.vaultPdfView.load(it)
            }
        }

        // A null pdfGeneratorState or a false flag both hide the section.
        binding.copyCertificationLayout.visibility =
            if (viewModel.state.value.pdfGeneratorState?.showCopyCertification == true)
                View.VISIBLE else View.GONE

        binding.copyCertificationStart.apply {
            text = getCertificationButtonText(viewModel.state.value)
            setOnClickListener(RoleClickListener(this@PreviewPdfFragment))
        }

        viewModel.events.observe(viewLifecycleOwner, PreviewPdfObserver(this))
    }

    fun getCertificationButtonText(state: CameraState): String {
        // Uses the edit wording if any page is edited, while a null state or no items give the
        // start wording.
        val stringId = if (state.pdfGeneratorState?.items?.any { it.isEdited } == true) {
            R.string.pdf_generation_copy_certification_edit
        } else {
            R.string.pdf_generation_copy_certification_start
        }
        return resources.getString(stringId)
    }
}
