/*
 * Shows a searchable pick list as a bottom sheet. Search text reaches filterForOutboundReference,
 * whose loader result is stored in all and shown by applySearch. A tap looks its option up in all
 * by adapter position, so row positions must line up with all. The selected set, seeded from
 * selectedKeys, drives each row's activated state. report calls onSelected before dismissing.
 */
package velmeria.vault.mobile.ui.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import databinding.LayoutPicklistDialogBinding
import errors.ErrorResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.util.OutboundReference

/**
 * A searchable pick list. [loader] returns the options for a search text. With [singleSelect] a tap
 * reports that option and closes; otherwise taps toggle options and OK reports the selected set.
 */
class PicklistDialogFragment<T : OutboundReference>(
    private val title: String,
    private val singleSelect: Boolean,
    private val adapter: SectionListAdapter<SectionItem<T>>,
    selectedKeys: Set<T>,
    private val loader: suspend (String) -> Response<ErrorResult, List<T>>,
    private val onSelected: (Set<T>) -> Unit,
) : BindingDialogFragment<LayoutPicklistDialogBinding>(LayoutPicklistDialogBinding::inflate) {

    /**
     * A copy, so toggling options leaves the caller's set unchanged.
     */
    private val selected = selectedKeys.toMutableSet()

    /**
     * The last searched text, kept so applySearch highlights what was searched.
     */
    private var query = ""

    /** The options shown, in row order. */
    var all: List<T> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.picklistTitle.text = title
        // OK only appears for multi-select, because single-select reports on the tap itself.
        binding.picklistDone.isVisible = !singleSelect
        // toSet hands onSelected a snapshot rather than the live set.
        binding.picklistDone.setOnClickListener { report(selected.toSet()) }
        with(binding.picklistList) {
            adapter = this@PicklistDialogFragment.adapter
            addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                // Rows are recycled, so their activation and click handler are reset each time a
                // row attaches. A position outside all, such as NO_POSITION (-1), gives null: the
                // row shows as unselected and ignores taps.
                override fun onChildViewAttachedToWindow(row: View) {
                    row.foreground = AppCompatResources.getDrawable(row.context, R.drawable.picklist_row_fg)
                    row.isActivated = all.getOrNull(getChildAdapterPosition(row)) in selected
                    row.setOnClickListener { all.getOrNull(getChildAdapterPosition(row))?.let { pick(it, row) } }
                }

                override fun onChildViewDetachedFromWindow(row: View) {}
            })
        }
        // The setup is typed for OutboundReference, and under erasure this cast is not checked at
        // run time.
        @Suppress("UNCHECKED_CAST")
        val setup = PicklistSearchBarSetup(this as PicklistDialogFragment<OutboundReference>)
        // Index 1 places the search bar as the root's second child.
        binding.root.addView(SearchBar(view.context).also(setup), 1)
    }

    /**
     * Stores the query before returning, so the next applySearch highlights it. The loader runs
     * only when the flow is collected.
     */
    fun filterForOutboundReference(query: String): Flow<Response<ErrorResult, List<T>>> {
        this.query = query
        return flow { emit(loader(query)) }
    }

    /** Shows [list] as one untitled section, the search text highlighted. */
    fun applySearch(list: List<T>) =
        adapter.setSections(SectionList(listOf(SectionList.Section(null, list.map { SectionItem(it, query) }))))

    private fun pick(item: T, row: View) {
        if (singleSelect) return report(setOf(item))
        // remove returns false when the item was absent, so one tap adds an unselected item and
        // removes a selected one.
        if (!selected.remove(item)) selected.add(item)
        row.isActivated = item in selected
    }

    private fun report(items: Set<T>) {
        onSelected(items)
        dismiss()
    }
}
