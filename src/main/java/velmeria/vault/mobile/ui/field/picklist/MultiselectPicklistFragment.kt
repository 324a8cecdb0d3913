/*
 * Shows a searchable multi-select list whose selection and search text live in the view model. Row
 * clicks and search input go to the view model, and each new uiState rebuilds the whole list from
 * filtered options and selected keys, which the adapter then diffs.
 */
package velmeria.vault.mobile.ui.field.picklist

import keyboard.KeyboardUtils
import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import databinding.MultiselectPicklistFragmentBinding
import functional.Either
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createAppViewModel
import velmeria.vault.mobile.ui.view.SearchBar

/**
 * Displays a list of options for the user to select multiple from.
 */
class MultiselectPicklistFragment(
  factory: ViewModelProvider.Factory? = null
) : Fragment(R.layout.multiselect_picklist_fragment), NavigationConfig {

  private val binding by viewBinding(MultiselectPicklistFragmentBinding::bind)
  private val navController: NavController by lazy { findNavController() }
  private val navArgs by navArgs<MultiselectPicklistFragmentArgs>()
  private val viewModel by createAppViewModel<PicklistViewModel>(factory) {
    PicklistViewModelImpl(
      navArgs.options
    )
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    val (options, title) = navArgs.options
    requireActivity().setTitle(title)

    // A click toggles the row: its current isSelected is inverted and sent to the view model, and
    // the list redraws only when uiState changes.
    val adapter = PicklistItemAdapter {
      viewModel.setItemSelected(it.option(), !it.isSelected)
    }
    binding.recyclerView.apply {
      layoutManager = LinearLayoutManager(context)
      this.adapter = adapter
    }

    viewModel.uiState.observe(viewLifecycleOwner) { state ->
      val searchText = state.searchText.orEmpty()
      // A null search text becomes empty, which every label contains, so all options show;
      // otherwise the match is a case-insensitive substring test, e.g. "ap" keeps "Apple" and
      // "Grape".
      val items = viewModel.options
        .filter { it.label.contains(searchText, ignoreCase = true) }
        .map { PicklistItem(Either.Right(it), it.key in state.selectedKeys) }
      // The header row built from the first destructured navArgs value always comes first and is
      // never filtered, so it stays visible even when no option matches.
      adapter.submitList(listOf(PicklistItem(Either.Left(options), false)) + items)
    }
  }

  override fun getNavigationOptions(): NavigationConfig.NavigationOptions =
    NavigationConfig.NavigationOptions(showSearch = true)

  override fun setupToolbar(toolbarOperator: ToolbarOperator) {
  }

  override fun setupSearchView(searchBar: SearchBar) {
    searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String?): Boolean {
        // Every keystroke updates the view model's search text, and the list is refiltered through
        // the uiState observer.
        viewModel.search(newText)
        return true
      }

      override fun onQueryTextSubmit(query: String?): Boolean {
        // Submit only hides the keyboard, since filtering has already happened on text change.
        KeyboardUtils.hideKeyboard(this@MultiselectPicklistFragment)
        return true
      }
    })
  }
}
