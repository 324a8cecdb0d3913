/*
 * Handles the confirm button of the filter tool in one of two modes, fixed by which constructor is
 * called. Mode 0 reads the editing page from the view model and launches the loader from
 * setupFiltersViewLoader on the fragment's lifecycleScope, wrapped by loadingUtil. Mode 1 sends
 * the picker's selected filter to the view model as ApplyFilter, then hides the filter layout.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import velmeria.vault.mobile.ui.camera.CameraEvent

class FilterConfirmClickListener : View.OnClickListener {

    // 0 opens the filter picker for the editing page, otherwise the selected filter is applied.
    private val kind: Int
    private val fragment: ImageEditorFragment
    private val filterPicker: ImageEditorFilterPickerView
    private val filterLayout: ConstraintLayout

    /**
     * The fragment-first parameter order selects mode 0.
     */
    constructor(fragment: ImageEditorFragment, filterPicker: ImageEditorFilterPickerView, filterLayout: ConstraintLayout) {
        kind = 0
        this.fragment = fragment
        this.filterPicker = filterPicker
        this.filterLayout = filterLayout
    }

    /**
     * The picker-first parameter order selects mode 1.
     */
    constructor(filterPicker: ImageEditorFilterPickerView, filterLayout: ConstraintLayout, fragment: ImageEditorFragment) {
        kind = 1
        this.filterPicker = filterPicker
        this.filterLayout = filterLayout
        this.fragment = fragment
    }

    override fun onClick(v: View?) {

        when(kind) {
            0-> {
                // The !! throws if imageEditorState is null.
                val editingPage = fragment.viewModel.state.value.imageEditorState!!.editingPage
                val loader = setupFiltersViewLoader(fragment, editingPage, filterPicker, filterLayout)
                fragment.lifecycleScope.launch(block = loadingUtil(fragment, loader))
            }
            else -> {
                // With no selected filter, no event is sent, but the layout is still hidden.
                filterPicker.selectedFilter?.let { filter -> fragment.viewModel.onEvent(CameraEvent.ApplyFilter(filter.filterType)) }
                filterLayout.visibility = View.GONE
            }
        }



    }

}
