/*
 * Lets the user name a generated PDF, optionally mark it as a certified copy, and hand it to a
 * background upload. Setup reads the camera view model's state once to fill the name field and
 * show or hide the certification row. Name edits and switch changes go back to the view model as
 * CameraEvents, and the switch value is also stored per vault. Pressing upload puts the PDF bytes
 * into PendingUploads under a timestamp key, enqueues DocumentUploadWorker with that key and
 * metadata, then moves to the library screen.
 */
package velmeria.vault.mobile.ui.camera

import velmeria.vault.mobile.util.findVaultContainer
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.velmeria.vault.mobile.limited.R
import container.appContainer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import velmeria.vault.mobile.databinding.SavePdfFragmentBinding
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.camera.upload.DocumentUploadWorker
import velmeria.vault.mobile.ui.camera.upload.PendingUploads
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.view.ProgressButton
import velmeria.vault.mobile.util.navigateTo

class SavePdfFragment(
    viewModelFactory: ViewModelProvider.Factory? = null,
) : AppStateFragment(R.layout.save_pdf_fragment, viewModelFactory) {

    /**
     * Built with the camera_graph id and the CameraViewModel initializer; its cameraState supplies
     * the name, the certification flags and the generated PDF used below.
     */
    private val viewModel: CameraViewModel by createNavGraphViewModel(
        viewModelFactory,
        R.id.camera_graph,
        initializer = ::CameraViewModel
    )

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        // An empty string leaves this screen with no toolbar title.
        toolbarOperator.setTitle("")
    }

    private val binding by viewBinding(SavePdfFragmentBinding::bind)

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // This is a one-time snapshot: if cameraState holds no value yet, the name field starts
        // empty and the certification row stays hidden. Later updates reach CameraStateObserver
        // instead.
        val initialPdfGeneratorState =
            viewModel.cameraState.value?.let {
                        it.pdfGeneratorState
                    }
        binding.saveDocumentViewPreviewButton.setOnClickListener { // Set the click listener
            findNavController().navigate(R.id.webViewFragment)
        }
        binding.saveDocumentNameText.setText(initialPdfGeneratorState?.name)
        binding.saveDocumentNameText.addTextChangedListener(DocumentNameWatcher(this))

        viewLifecycleOwner.lifecycleScope.launch {
            // Visibility comes only from the initial snapshot. A null state counts as not
            // requiring certification.
            binding.saveDocumentCertification.isVisible = initialPdfGeneratorState?.requiresCopyCertification == true

            // Suspends until the first stored certification value is read, so the switch is set
            // after setup returns.
            loadCopyCertification()
        }

        binding.copyCertificationActionRow.setOnClickListener {
            binding.copyCertificationSwitch.toggle()
        }

        val uploadButton = binding.saveDocumentUpload.progressButton as ProgressButton
        uploadButton.setButtonText(requireContext().getString(R.string.pdf_generation_upload))
        uploadButton.setOnClickListener {
            uploadButton.showLoading()

            val cameraState = viewModel.cameraState.value
            // Upload goes ahead only if a PDF has been generated. Otherwise the spinner is hidden
            // and the click ends with nothing queued.
            val pdfGeneratorState = cameraState?.pdfGeneratorState?.takeIf { it.generatedPdf != null } ?: return@setOnClickListener uploadButton.hideLoading()

            viewLifecycleOwner.lifecycleScope.launch {
                val genBytes = pdfGeneratorState.generatedPdf!!.bytes
                // The millisecond timestamp is the key that links the worker to the bytes. Only
                // this key goes into the work data, which WorkManager limits in size, while the
                // bytes stay in the in-memory PendingUploads map.
                val uniqueFileContentIdx = System.currentTimeMillis()

                // Store the actual fileContent so the Worker can retrieve it with the fileContentIdx
                PendingUploads.documents[uniqueFileContentIdx] = genBytes

                // Enqueue the Worker with the fileContentIdx
                val workManager = WorkManager.getInstance(requireContext())
                // For example, the name "Report" gives the file name "Report.pdf".
                val fileName = "${pdfGeneratorState.name}.pdf"

                val uploadWorkRequest = OneTimeWorkRequestBuilder<DocumentUploadWorker>()
                    .setInputData(workDataOf(
                        "vaultId" to this@SavePdfFragment.findVaultContainer()!!.vaultId,
                        "fileName" to fileName,
                        "fileMediaType" to "application/pdf",
                        "fileContentIdx" to uniqueFileContentIdx, // Use the unique identifier
                        "documentName" to pdfGeneratorState.name,
                        "isCertifiedCopy" to pdfGeneratorState.isCertifiedCopy
                    ))
                    .addTag("documentUploader")
                    .build()

                // Enqueue does not wait for the upload, so the work goes on after this fragment is
                // left.
                workManager.enqueue(uploadWorkRequest)
                // Post-enqueue UI delay
                delay(500)
                val navigator =
                    appContainer()
                        .sessionNavigator
                // Navigation runs through the session navigator's callback, using the
                // navController it provides rather than this fragment's own controller.
                navigator.execute { navigationUiManager, _ ->
                    navigateTo(
                        navigationUiManager.navController,
                        R.id.libraryFragment,
                        options =
                            navOptions {
                                // remove savePdfFragment from the back stack
                                popUpTo(R.id.libraryFragment) { inclusive = true }
                                // don't keep multiple copies
                                launchSingleTop = true
                            }
                    )
                }

            }
        }

        // Each later cameraState change is passed to CameraStateObserver while the view lifecycle
        // is active.
        viewModel.cameraState.observe(
            viewLifecycleOwner,
            CameraStateObserver(this)
        )
    }

    /**
     * Only afterTextChanged does anything: it sends the full current text as NameChanged after
     * each edit. The other two callbacks stay empty.
     */
    private class DocumentNameWatcher(private val fragment: SavePdfFragment) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) = fragment.viewModel.onEvent(CameraEvent.NameChanged(s.toString()))
    }

    /**
     * The listener is attached before isChecked is set from storage. If the stored value is true,
     * setting it fires the listener, which writes true back and sends
     * CopyCertificationChanged(true). A false value matches the unchecked switch and fires
     * nothing.
     */
    private suspend fun loadCopyCertification() {
        binding.copyCertificationSwitch.apply {
            val storedValue = CopyCertificationStoredValue(requireVaultContainer())
            setOnCheckedChangeListener { _, isChecked ->
                viewLifecycleOwner.lifecycleScope.launch { storedValue.setCertified(isChecked) }

                viewModel.onEvent(CameraEvent.CopyCertificationChanged(isChecked))
            }
            isChecked = storedValue.read().first()
        }
    }

    /**
     * Groups string, background and color resource ids with a width and height.
     */
    data class ResourceData(
        val stringRes: Int,
        val backgroundRes: Int,
        val colorRes: Int,
        val width: Int,
        val height: Int,
    )

    companion object
}
