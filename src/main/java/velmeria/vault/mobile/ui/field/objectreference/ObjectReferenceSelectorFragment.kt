/*
 * A record picker for an object-reference field. The ObjectReferenceParams come from the "params"
 * argument, and the records come from a querier created for the object's name. Picks collect in a
 * list that starts with the ids already selected. done() stores a copy of the picks in the
 * navigation saved state under the result key and pops the whole selector graph. In single-select
 * mode a tap finishes at once. In multi-select mode taps toggle rows and the Done menu item
 * finishes.
 */
package velmeria.vault.mobile.ui.field.objectreference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckedTextView
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.launch
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.error.showResponse
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.setSavedStateValue
import java.io.Serializable

/** What the object-reference field asks its selector: the object, one or several picks, the ids picked so far, the result's key. */
data class ObjectReferenceParams(
    val resultKey: String,
    val objectName: String,
    val objectLabel: String,
    val multiSelect: Boolean,
    val selectedIds: Set<String>,
) : Serializable

/**
 * The object's records from the server, a row each. One pick hands its id back at once; several are
 * checked, then handed back by Done. The ids go to the field's screen under the params' result key.
 */
class ObjectReferenceSelectorFragment : AppStateFragment(R.layout.object_reference_selector_fragment) {
    /**
     * The params are read from the arguments on each access and are not cached.
     */
    private val params get() = requireArguments().getSerializable("params") as ObjectReferenceParams
    private val picked = mutableListOf<String>()

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions.OFF_ITEM

    override fun setupToolbar(toolbarOperator: ToolbarOperator) = toolbarOperator.setTitle(params.objectLabel)

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Seeding with the earlier picks makes those rows show as checked, and Done keeps them
        // unless they are unchecked.
        picked += params.selectedIds
        // The provider is tied to viewLifecycleOwner, so the Done item goes away with the view.
        if (params.multiSelect) requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.add(0, R.id.object_reference_done, 0, R.string.object_reference_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            // Returns true only for Done, which leaves other menu items to other providers.
            override fun onMenuItemSelected(menuItem: MenuItem) = (menuItem.itemId == R.id.object_reference_done).also { if (it) done() }
        }, viewLifecycleOwner)
        // The layout's root view is the list itself.
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            // On failure the list gets no adapter and the error shows in a snackbar.
            this@ObjectReferenceSelectorFragment.requireVaultContainer().recordNameQuerierFactory().create(params.objectName).records()
                .onSuccess { list.adapter = Adapter(it) }
                .onError { view.showResponse(it) }
        }
    }

    private fun done() {
        findNavController().apply {
            // Stores a copy, so later changes to picked don't reach the result.
            setSavedStateValue(params.resultKey, picked.toList())
            // Pops the graph inclusively, returning to the screen that opened the selector.
            popBackStack(R.id.object_reference_graph, true)
        }
    }

    private inner class Adapter(private val records: List<KeyLabel<String>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The multiple-choice row is a CheckedTextView, so onBindViewHolder can set its check
         * mark. The plain row has no check state.
         */
        private val rowLayout = if (params.multiSelect) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1

        override fun getItemCount() = records.size

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(rowLayout, parent, false)) {}.apply {
                onRowClick { onPick(records[it].key) }
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as android.widget.TextView).text = records[position].label
            (holder.itemView as? CheckedTextView)?.isChecked = records[position].key in picked
        }

        private fun onPick(id: String) {
            if (!params.multiSelect) {
                picked.clear()
                picked += id
                return done()
            }
            // Removes the id if it was picked and otherwise adds it.
            if (!picked.remove(id)) picked += id
            // Redraws only the tapped row so its check mark follows the toggle.
            notifyItemChanged(records.indexOfFirst { it.key == id })
        }
    }
}
