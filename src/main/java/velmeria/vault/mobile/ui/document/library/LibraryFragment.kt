/*
 * Hosts the document library screen: a paged document list with filter and sort buttons, a search
 * bar and a create-document menu button that goes through a camera permission check. Once the app
 * is initialized, the fragment wires paging load states, the view model's document flow and upload
 * work status into collector and observer helpers that each hold a reference back to it. Those
 * helpers reach the binding, pagingAdapter, libraryVM and uploadAvailability through this
 * fragment. Toolbar, search and resume work is deferred through runWhenInitialized, so it does not
 * run before initialization.
 */
package velmeria.vault.mobile.ui.document.library

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.coredataapi.document.DocumentInteractionRequest
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import databinding.LibraryFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.awaitPermission
import velmeria.vault.mobile.ui.util.recyclerview.LoadStateFooterAdapter
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import velmeria.vault.mobile.ui.view.SearchBar
import velmeria.vault.mobile.util.createIcon
import velmeria.vault.mobile.util.navigateById
import velmeria.vault.mobile.util.navigateTo
import velmeria.vault.mobile.util.setIcon
import velmeria.vault.mobile.util.show
import velmeria.vault.mobile.util.viewBinding

/**
 * The optional factory goes both to the base class and to the libraryVM delegate.
 */
class LibraryFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.library_fragment, viewModelFactory) {

    val binding: LibraryFragmentBinding
            by viewBinding(LibraryFragmentBinding::bind)

    /**
     * Lazy, so the adapter is only built on first use; item clicks go to
     * onClickHandlerForDocument.
     */
    val pagingAdapter: DocumentPagingAdapter by lazy {
        DocumentPagingAdapter(this::onClickHandlerForDocument)
    }

    /**
     * Both fields are var so they can change after the fragment is built; canCreateDoc stays false
     * until the permission check in onAppInitialized finishes.
     */
    data class DocumentUploadAvailability(
        var canCreateDoc: Boolean = false,
        var canUpload: Boolean = true
    )

    /**
     * One shared instance is read by onCreateOptionsMenu and onPrepareOptionsMenu each time the
     * menu is built or prepared.
     */
    internal val uploadAvailability = DocumentUploadAvailability()

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        runWhenInitialized(LibraryFragmentUpdateToolbarTitle(toolbarOperator, this))
    }

    override fun setupSearchView(searchBar: SearchBar) {
        searchBar.setHint(getString(R.string.library_search_hint))
        searchBar.setOnQueryTextListener(LibraryFragmentQueryListener(searchBar, this))

        // Allows us to capture the event when the search begins.
        searchBar.setOnFocusListener { hasFocus ->
            if (hasFocus) {
                // Dim the filter, sort and list while searching.
                binding.libraryFilter.alpha = 0.5F
                binding.librarySort.alpha = 0.5F
                binding.libraryRecyclerView.alpha = 0.5F
            } else {
                binding.libraryFilter.alpha = 1.0F
                binding.librarySort.alpha = 1.0F
                binding.libraryRecyclerView.alpha = 1.0F
            }
        }
        // The bar outlives the library's view: the listener goes with the view.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) searchBar.setOnFocusListener { }
        })

        // Restore query if applicable.
        runWhenInitialized {
            // The query is only written when it differs from the bar's, so an identical query is
            // not set again; a null state leaves the bar as it is.
            libraryVM.libraryState().value?.let { state ->
                if (searchBar.query != state.query) {
                    searchBar.setQuery(state.query)
                }
            }
        }
    }

    override fun getNavigationOptions(): NavigationConfig.NavigationOptions =
        NavigationConfig.NavigationOptions(false, true, true, 1)

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Determine if the user can upload a document manually
        // and display the add button accordingly.
        lifecycleScope.launch {
            // The flag must be set before setHasOptionsMenu(true), because onCreateOptionsMenu
            // reads it when the menu is built.
            uploadAvailability.canCreateDoc = awaitPermission(DocumentInteractionRequest)
            setHasOptionsMenu(true)
        }

        // The filter and sort buttons share one listener class and are told apart by the second
        // argument.
        binding.libraryFilter.setOnClickListener(LibraryFragmentClickListener(this, 0))
        binding.librarySort.setOnClickListener(LibraryFragmentClickListener(this, 1))

        // The same footer adapter type is used at both ends, so load progress or errors show above
        // and below the rows.
        binding.libraryRecyclerView.adapter = pagingAdapter.withLoadStateHeaderAndFooter(
            LoadStateFooterAdapter(),
            LoadStateFooterAdapter()
        )
        binding.libraryRecyclerView.addDivider(R.drawable.divider_gray_thin)

        // Opts in for the flow operators used below.
        @Suppress("OPT_IN_USAGE")
        viewLifecycleOwner.lifecycleScope.apply {
            launch {
                // Only changes in the refresh state pass; drop(1) discards the first of them, the
                // state already present when collection starts, so LoadStateCollector only reacts
                // to later refreshes.
                pagingAdapter.loadStateFlow
                    .distinctUntilChangedBy { it.refresh }
                    .drop(1)
                    .collect(LoadStateCollector(this@LibraryFragment, view))
            }
            launch {
                // Unlike the collector above, nothing is dropped here, so the initial NotLoading
                // state also reaches this collector.
                pagingAdapter.loadStateFlow
                    .distinctUntilChangedBy { it.refresh }
                    .filter { it.refresh is LoadState.NotLoading }
                    .collect(LibraryFragmentLoadingCollector(this@LibraryFragment))
            }
            launch {
                // With collectLatest, handling of an older emission is cancelled when a newer one
                // arrives, and distinctUntilChanged skips repeats.
                libraryVM.documentsFlow()
                    .distinctUntilChanged()
                    .collectLatest(LibraryFragmentStateCollector(this@LibraryFragment))
            }
            // The count follows the rows as pages arrive; the refresh's loading flag stays.
            launch {
                pagingAdapter.onPagesUpdatedFlow.collect {
                    // A null state counts as not loading; e.g. after a page append the count rises
                    // to the new itemCount while isLoading keeps its current value.
                    libraryVM.updateLoadingState(libraryVM.libraryState().value?.isLoading == true, pagingAdapter.itemCount)
                }
            }
        }

        // The library state and the upload work info share one observer class, told apart by the
        // second argument.
        libraryVM.libraryState().observe(viewLifecycleOwner, LibraryFragmentObserver(this, 0))

        // Observe document upload work.
        WorkManager.getInstance(requireContext())
            .getWorkInfosByTagLiveData("documentUploader")
            .observe(viewLifecycleOwner, LibraryFragmentObserver(this, 1))
    }

    val libraryVM: LibraryViewModel by createVaultViewModel(viewModelFactory) {
        // Built from the library service, a stored filter preference bound to this fragment and
        // the network service factory.
        LibraryViewModelImpl(
            libraryService(),
            LibraryFilterStoredPreference(this),
            networkServiceFactory()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Add the create document button if the permission is granted
        if (uploadAvailability.canCreateDoc) {
            // onPrepareOptionsMenu treats the first item of a non-empty menu as this button.
            inflater.inflate(R.menu.create_document_menu, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.create_document) {
            // Requires the host activity to be MainActivity; any other host makes this cast throw.
            val permissionsManager = (requireActivity() as MainActivity).permissionsManager
            // Three cases: permission granted opens the camera graph, a denial that merits a
            // rationale shows a dialog first, and otherwise the permission is requested directly.
            if (ContextCompat.checkSelfPermission(
                    permissionsManager.activity,
                    "android.permission.CAMERA"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                permissionsManager.navController.value.navigateById(R.id.camera_graph)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    permissionsManager.activity,
                    "android.permission.CAMERA"
                )
            ) {
                // Explain why the camera is needed before asking again.
                val okText = permissionsManager.activity.getString(R.string.button_ok)
                val cancelText = permissionsManager.activity.getString(R.string.button_cancel)
                AlertDialog.Builder(permissionsManager.activity)
                    .setMessage(R.string.image_capture_permission_prompt)
                    .setPositiveButton(okText) { _, _ ->
                        permissionsManager.permissionLauncher.launch(arrayOf("android.permission.CAMERA"))
                    }
                    .setNegativeButton(cancelText) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            } else {
                // Reached on the first request, and also when the system gives no rationale after
                // earlier denials.
                permissionsManager.permissionLauncher.launch(arrayOf("android.permission.CAMERA"))
            }
            // The create item is reported as handled in all three cases.
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Update the create document button based on whether the user can upload multiple files.
        if (menu.size() > 0) {
            // Called whenever the menu is prepared, so a change to canUpload only shows after the
            // menu is prepared again.
            menu.getItem(0).apply {
                isEnabled = uploadAvailability.canUpload
                // Full opacity is 255; the disabled look is (255 * 0.5).toInt() = 127, since 127.5
                // is truncated.
                icon?.alpha = if (uploadAvailability.canUpload) {
                    255
                } else {
                    (255 * 0.5).toInt()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Refresh the recent documents view on re-entry of the fragment.
        runWhenInitialized {
            // Only the RECENT view is refreshed on return; other views keep their loaded pages.
            libraryVM.libraryState().value?.let { state ->
                if (state.filter?.viewType == NamedViewType.RECENT) {
                    pagingAdapter.refresh()
                }
            }
        }
    }

    private fun onClickHandlerForDocument(item: VaultDocument<*>) {
        // A binder shows a warning snackbar and does not navigate.
        if (item.isBinder) { // Binders are not viewable
            requireActivity().show(view) {
                Snackbar.make(
                    this,
                    context.getString(R.string.binder_unsupported),
                    Snackbar.LENGTH_SHORT
                ).also { snackbar ->
                    snackbar.setIcon(snackbar.createIcon(R.drawable.ic_task_warning))
                }
            }
        } else {
            // The version id travels as a string, with the placeholder flag the document screen reads.
            val action = LibraryFragmentDirections.toDocumentViewer(item.versionId.toString(), item.isPlaceholder)
            this@LibraryFragment.findNavController().navigateTo(action)
        }
    }
}
