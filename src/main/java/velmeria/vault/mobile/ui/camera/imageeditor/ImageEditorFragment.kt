/*
 * Drives the image editor screen for captured document pages by wiring the toolbar buttons, the
 * thumbnail strip, the swipeable page view and the filter and crop panels to listener objects and
 * to a shared CameraViewModel. User actions reach the view model as CameraAction values through
 * dispatch, and page state comes back through the pages LiveData into a ScreenStateObserver. The
 * filter panel builds one preview bitmap per DocFilter off the main thread while the loading frame
 * shows progress. Back presses close an open filter panel first, then an open crop panel, and only
 * then leave the screen.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import databinding.ImageEditorFragmentBinding
import velmeria.vault.mobile.util.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.ui.camera.CameraAction
import velmeria.vault.mobile.ui.camera.CameraViewModel
import velmeria.vault.mobile.ui.camera.CapturedDocument
import velmeria.vault.mobile.ui.camera.DocFilter
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.ScreenStateObserver
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import velmeria.vault.mobile.util.BackPressUtil

class ImageEditorFragment(
        viewModelFactory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.image_editor_fragment, viewModelFactory) {
    /**
     * Built through createNavGraphViewModel with the camera_graph id, and the lambda creates a
     * CameraViewModel from the handle it receives whenever a new instance is needed.
     */
    val viewModel: CameraViewModel by createNavGraphViewModel(viewModelFactory, R.id.camera_graph) { handle ->
        CameraViewModel(handle)
    }

    /**
     * Resolved by ImageEditorFragmentBinder from this fragment's view, so every id it looks up
     * must exist in image_editor_fragment.
     */
    private val binding: ImageEditorFragmentBinding by viewBinding(ImageEditorFragmentBinder)

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions.NONE

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Each toolbar button here and below passes its own integer to the shared
        // EditorNavClickListener class, so these values must stay distinct.
        binding.back.setOnClickListener(EditorNavClickListener(this, 0))
        binding.retake.setOnClickListener(EditorNavClickListener(this, 1))

        binding.imageThumbnails.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The first callback forwards a tapped thumbnail and the second forwards a drag from
            // one position to another, both as view model actions.
            adapter = DocThumbnailsListAdapter(
                { docPicked ->
                    viewModel.dispatch(CameraAction.DocPickedAction(docPicked))
                },
                { start, end ->
                    viewModel.dispatch(CameraAction.PageMovedAction(start, end))
                }
            )
            addDivider(R.drawable.divider_doc_thumbnail, true, RecyclerView.HORIZONTAL)
        }

        binding.rotate.setOnClickListener(EditorNavClickListener(this, 2))
        binding.delete.setOnClickListener(EditorNavClickListener(this, 3))
        binding.editingImage.setOnSwipeListener(ImageEditorDocListener(this))

        val filterLayout = binding.filtersLayout
        val filterPicker = binding.filterPicker

        // FilterConfirmClickListener is built with two argument orders, so the filter button and
        // filtersApply go through different constructors; the crop buttons below follow the same
        // pattern.
        binding.filter.setOnClickListener(FilterConfirmClickListener(this, filterPicker, filterLayout))
        binding.filtersCancel.setOnClickListener(HideViewClickListener(filterLayout, 0))
        binding.filtersApply.setOnClickListener(FilterConfirmClickListener(filterPicker, filterLayout, this))

        val cropLayout = binding.cropLayout
        val croppingView = binding.croppingView
        binding.crop.setOnClickListener(CropConfirmClickListener(this, croppingView, cropLayout))
        binding.cropCancel.setOnClickListener(HideViewClickListener(cropLayout, 1))
        binding.cropApply.setOnClickListener(CropConfirmClickListener(croppingView, this, cropLayout))

        // Observing with viewLifecycleOwner stops page updates once the view is destroyed, even if
        // the fragment itself lives on.
        viewModel.pages.observe(viewLifecycleOwner, ScreenStateObserver(this))

        // The checks run in order, so when both panels are visible one press hides only the filter
        // panel.
        BackPressUtil.register(this, viewLifecycleOwner) {
            when {
                binding.filtersLayout.isVisible -> binding.filtersLayout.visibility = GONE
                binding.cropLayout.isVisible -> binding.cropLayout.visibility = GONE
                else -> findNavController().popBackStack()
            }
        }
    }

    /**
     * Shows the loading indicator while [operation] runs.
     */
    private fun loadingUtil(
            operation: suspend () -> Unit
    ) {
        // The coroutine is tied to the view lifecycle and is cancelled with it; setLoading(false)
        // runs only after operation returns.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loadingFrame.setLoading(true)
            operation()
            binding.loadingFrame.setLoading(false)
        }
    }

    /**
     * A document with null corners is used as captured; otherwise DocOperationUtil crops it to
     * those corners before any filter is applied.
     */
    private fun sourceBitmap(
            doc: CapturedDocument
    ): Bitmap {
        val corners = doc.corners
        return if (corners == null) doc.image else DocOperationUtil.cropBitmap(doc.image, corners)
    }

    /**
     * Filtering runs on Dispatchers.Default, and the caller resumes on its own dispatcher to touch
     * views afterwards.
     */
    private suspend fun createBitmapWithFilter(
            bitmap: Bitmap,
            filter: DocFilter
    ): Bitmap = withContext(Dispatchers.Default) { DocOperationUtil.applyFilter(bitmap, filter) }

    // Applies every filter to the page bitmap to build the picker previews.
    fun setupFiltersView(
            editingDocPage: CapturedDocument,
            filterPicker: ImageEditorFilterPickerView,
            filterLayout: ConstraintLayout
    ) {
        // The loop awaits each filter in turn, so the loading indicator stays up until every
        // preview is built.
        loadingUtil {
            binding.filtersImage.setImageBitmap(editingDocPage.previewBitmap)

            val filterList: MutableList<ImageEditorFilterPickerView.FilterInfo> = ArrayList(DocFilter.values().size)
            DocFilter.values().forEach { filterType ->
                val nameRes = when (filterType) {
                    DocFilter.None -> R.string.image_editor_filter_none_text
                    DocFilter.Color -> R.string.image_editor_filter_color_text
                    DocFilter.Grayscale -> R.string.image_editor_filter_grayscale_text
                    DocFilter.BlackWhite -> R.string.image_editor_filter_black_and_white_text
                }

                val sourceBitmap = sourceBitmap(editingDocPage)
                val bitmap = createBitmapWithFilter(sourceBitmap, filterType)

                filterList.add(ImageEditorFilterPickerView.FilterInfo(filterType, bitmap, resources.getString(nameRes)))
            }

            // A tapped preview starts its own coroutine outside loadingUtil and only updates
            // filtersImage, leaving the document's filter as it is.
            val filterClickListener: (ImageEditorFilterPickerView.FilterInfo) -> Unit = {
                viewLifecycleOwner.lifecycleScope.launch { showFilterPreview(editingDocPage, it) }
            }
            // Clearing old views keeps previews from piling up when the panel is opened again.
            filterPicker.removeAllViews()

            if (filterList.isNotEmpty()) {
                // The first filter gets no margin.
                filterPicker.addFilter(filterList[0], filterClickListener,  0)
                // The remaining filters are spaced by image_editor_filter_picker_margin.
                if (filterList.size > 1) {
                    // With four filters, index 0 was added with margin 0 and indexes 1 to 3 each
                    // get the image_editor_filter_picker_margin size.
                    for (index in 1..filterList.lastIndex) {
                        val margin = filterPicker.resources.getDimensionPixelSize(R.dimen.image_editor_filter_picker_margin)
                        filterPicker.addFilter(filterList[index], filterClickListener, margin)
                    }
                }
            }

            // Highlight the filter currently set on the captured document.
            filterList.firstOrNull { it.filterType == editingDocPage.filter }?.let {
                filterPicker.highlightFilter(it)
            }

            // The panel becomes visible only after all previews are added and the current filter
            // is highlighted.
            filterLayout.visibility = VISIBLE
        }
    }

    /**
     * Each call filters the source bitmap again instead of reusing the preview from the picker.
     */
    private suspend fun showFilterPreview(
            editingDocPage: CapturedDocument,
            filterInfo: ImageEditorFilterPickerView.FilterInfo
    ) {
        val filteredImage = binding.filtersImage
        val sourceBitmap = sourceBitmap(editingDocPage)
        val filteredBitmap = createBitmapWithFilter(sourceBitmap, filterInfo.filterType)
        filteredImage.setImageBitmap(filteredBitmap)
    }
}
