/*
 * Shows a searchable list of users and groups that can be picked as a sharing participant. Each
 * change to the search text goes to a view model shared across the sharing settings navigation
 * graph. That view model emits UI states, and this fragment renders only SelectParticipantUiState,
 * either filling the list adapter or showing one of the empty or error screens. Tapping a row
 * sends the item and its display text back to the same view model. The adapter is installed before
 * the state observer is registered, because the observer casts the list's adapter.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import keyboard.KeyboardUtils
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.databinding.LayoutSharingSettingSelectParticipantFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingUiAction
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModelImpl
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.view.SearchBar

/**
 * 'Select Participant' fragment of document sharing settings
 */
class SharingSettingSelectParticipantFragment(viewModelFactory: ViewModelProvider.Factory? = null) :
  AppStateFragment(R.layout.layout_sharing_setting_select_participant_fragment) {

  private val binding by viewBinding(LayoutSharingSettingSelectParticipantFragmentBinding::bind)

  /** View model shared within the sharing setting list navigation graph */
  private val sharingSettingViewModel: SharingSettingViewModel by createNavGraphViewModel(
    viewModelFactory,
    R.id.sharing_setting_list_graph
  ) { SharingSettingViewModelImpl.create(it.savedStateHandle, sharingSettingRepository()) }

  override fun setupToolbar(toolbarOperator: ToolbarOperator) {
    toolbarOperator.setTitle(getString(R.string.document_sharing_settings_select_participant_title))
  }

  override fun setupSearchView(searchBar: SearchBar) {
    searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String): Boolean {
        // Submitting only hides the keyboard, since the search already ran on each text change;
        // returning true marks the submit as handled.
        KeyboardUtils.hideKeyboard(this@SharingSettingSelectParticipantFragment)
        return true
      }

      override fun onQueryTextChange(newText: String): Boolean {
        // Every text change is forwarded at once as a SearchEvent, with no debounce here,
        // including clearing the field to an empty string.
        sharingSettingViewModel.onEvent(SharingSettingUiAction.SearchEvent(newText))
        return true
      }
    })
    searchBar.setHint(getString(R.string.document_sharing_settings_select_select_user_group_search_hint))
  }

  /**
   * Requests the search bar that setupSearchView configures.
   */
  override fun getNavigationOptions() = NavigationConfig.NavigationOptions(
    showSearch = true
  )

  override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
    binding.participantList.run {
      layoutManager = LinearLayoutManager(context)
      // The display text is resolved here through getItemText, so the view model receives both the
      // item and its name in one event.
      val adapter = SharingSettingParticipantAdapter(onClickItem = { selectedItem ->
        sharingSettingViewModel.onEvent(
          SharingSettingUiAction.SelectParticipant(
            selectedItem,
            getItemText(selectedItem)
          )
        )
      })
      // The local val shadows RecyclerView's adapter property, so the receiver is named explicitly
      // to assign it.
      this@run.adapter = adapter
    }

    sharingSettingViewModel.uiState.observe(viewLifecycleOwner) {
      // Any state type other than SelectParticipantUiState is ignored by this screen.
      when (it) {
        is SelectParticipantUiState -> binding.loadingFrameLayout.run {
          // The loading indicator is cleared for every SelectParticipantUiState, whichever empty
          // state it carries.
          isLoading = false
          when (it.emptyState) {
            EmptyState.NO_ERROR -> {
              show()
              (binding.participantList.adapter as SharingSettingParticipantAdapter).setData(
                it.participantEntityRows.map {
                  // Only rows typed USER become User items, and every other type becomes a
                  // UserGroup.
                  when (it.sharingSettingItemType) {
                    SharingSettingItemType.USER -> SharingSettingItem.User(it)
                    else -> SharingSettingItem.UserGroup(it)
                  }
                }
              )
            }
            EmptyState.NOTHING_SEARCHED -> showNothingSearched()
            EmptyState.NOTHING_FOUND -> showNothingFound()
            EmptyState.CONNECTION_ERROR -> showConnectionError()
          }
        }
      }
    }
  }

  /**
   * Get user / group item display text.
   *
   * @param itemEntityRow user/group item entity row
   */
  private fun getItemText(itemEntityRow: SharingSettingItem) = when (itemEntityRow) {
    is SharingSettingItem.User -> itemEntityRow.name
    is SharingSettingItem.UserGroup -> itemEntityRow.name
    else -> ""
  }
}
