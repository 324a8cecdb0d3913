/*
 * Shows the pages held in the shared camera state as a selectable list and lets the user finish
 * with a Complete button, which is enabled only when every page is selected. Taps on rows, the
 * Complete button and the Select all menu item are each sent to the view model as a CameraEvent.
 * The fragment reacts to the state it observes by re-checking the button and replacing the
 * adapter's items. A Done effect pops the back stack to the save PDF screen.
 */
package velmeria.vault.mobile.ui.camera

import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.databinding.CopyCertificationFragmentBinding
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.view.ProgressButton

/**
 * The optional factory goes both to AppStateFragment and to view model creation, so callers can
 * supply their own view models.
 */
class CopyCertificationFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.copy_certification_fragment, viewModelFactory) {

    val binding: CopyCertificationFragmentBinding by viewBinding(CopyCertificationFragmentBinding::bind)
    /**
     * The view model is scoped to the camera_graph navigation graph, so this screen shares its
     * state with the other screens in that graph.
     */
    val viewModel: CameraViewModel by createNavGraphViewModel(viewModelFactory, R.id.camera_graph) { CameraViewModel(it) }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Without this call the options menu callbacks below are not invoked, and Select all never
        // appears.
        setHasOptionsMenu(true)

        (binding.actionButtonLayout.button as ProgressButton).apply {
            setButtonText(requireContext().getString(R.string.complete))
            // The button's starting state comes from the current state value, before the observer
            // below delivers any update.
            isEnabled = isAllSelected(viewModel.state.value)
            setOnClickListener { viewModel.onEvent(CameraEvent.Complete) }
        }

        binding.copyCertificationList.apply {
            with(context) {
                layoutManager = object : LinearLayoutManager(this) {}
                // The adapter starts with a snapshot of the items, and the observer replaces them
                // on each change. A row click sends that row's index as PageSelected.
                adapter = CopyCertificationAdapter(
                    requireContext(),
                    viewModel.state.value.pdfGeneratorState?.items.orEmpty()
                ) { index ->
                    viewModel.onEvent(CameraEvent.PageSelected(index))
                }
            }
        }

        // The pages and the enabled state follow the state.
        viewModel.cameraState.observe(viewLifecycleOwner) {
            (binding.actionButtonLayout.button as ProgressButton).isEnabled = isAllSelected(viewModel.state.value)
            (binding.copyCertificationList.adapter as CopyCertificationAdapter).items = it.pdfGeneratorState?.items.orEmpty()
        }

        // Effects are collected with the fragment's lifecycle, launched in the view's scope
        viewModel.effects
            .flowWithLifecycle(lifecycle)
            .onEach { effect ->
                when (effect) {
                    is CameraEffect.Done -> findNavController().popBackStack(R.id.save_pdf_fragment, false)
                    else -> {} // no action
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * A missing generator state gives false, and an empty list gives true. For example, three
     * items with one unselected give false.
     */
    fun isAllSelected(state: CameraState): Boolean {
        val items = state.pdfGeneratorState?.items ?: return false
        return if (items.isEmpty()) true else items.all { it.isSelected }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.copy_certification_menu, menu)
    }

    /**
     * Select all is consumed by returning true, and every other item falls through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.select_all -> {
            viewModel.onEvent(CameraEvent.SelectAll)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
