/*
 * Shows items grouped under optional string titles by flattening the sections into one list of
 * Item wrappers kept in an inner ListAdapter. The outer adapter is the one RecyclerView sees, and
 * it forwards count, view types, creation and binding to the inner one. The inner one calls back
 * into the abstract bindItem, getItemType and createItemViewHolder. Lists go in through
 * setSections or submitList, and after each diff commits the outer adapter refreshes everything.
 */
package velmeria.vault.mobile.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.SectionTitleBinding

abstract class SectionListAdapter<T : Any>(
    private val diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<SectionListAdapter.ViewHolder>() {

    /**
     * The inner ListAdapter is never attached to a RecyclerView, so its own change notifications
     * reach no view; setSections passes a commit callback to cover this.
     */
    private val delegateAdapter =
        object : ListAdapter<Item, ViewHolder>(object : DiffUtil.ItemCallback<Item>() {
                override fun areItemsTheSame(old: Item, new: Item): Boolean {
                    // A title never matches an item, so a header and an entry are always treated
                    // as different rows.
                    if (old.viewType != new.viewType) {
                        return false
                    }

                    return when (old.viewType) {
                        ViewType.TITLE -> old.content<String>() == new.content<String>()
                        // Items compare through the subclass's callback. Titles compare by text,
                        // so two sections with the same title give title rows that count as the
                        // same.
                        ViewType.ITEM -> diffCallback.areItemsTheSame(
                            old.content(), new.content()
                        )
                    }
                }

                override fun areContentsTheSame(old: Item, new: Item): Boolean {
                    if (old.viewType != new.viewType) {
                        return false
                    }

                    return when (old.viewType) {
                        ViewType.TITLE -> old.content<String>() == new.content<String>()
                        ViewType.ITEM -> diffCallback.areContentsTheSame(
                            old.content(), new.content()
                        )
                    }
                }
            }) {
            override fun getItemViewType(position: Int): Int {
                val copy = getItem(position)

                return if (copy.viewType == ViewType.TITLE) {
                    ViewType.TITLE.type
                } else {
                    // View type 0 is reserved for titles. getItemType must return other values, or
                    // onCreateViewHolder below would build a TitleViewHolder for an item.
                    getItemType(copy.content())
                }
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val copy = getItem(position)

                if (copy.viewType == ViewType.TITLE) {
                    holder as TitleViewHolder

                    holder.bind(copy.content())
                } else {
                    // The cast holds only if createItemViewHolder returns a TypedViewHolder of T
                    // for every non-title view type.
                    @Suppress("UNCHECKED_CAST")
                    bindItem(holder as TypedViewHolder<T>, copy.content())
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)

                return if (viewType == ViewType.TITLE.type) {
                    TitleViewHolder(
                        SectionTitleBinding.inflate(
                            layoutInflater, parent, false
                        )
                    )
                } else {
                    createItemViewHolder(parent, viewType)
                }
            }
        }

    /**
     * These are final, so subclasses change item view types only through getItemType.
     */
    final override fun getItemCount(): Int = delegateAdapter.getItemCount()

    final override fun getItemViewType(position: Int): Int = delegateAdapter.getItemViewType(position)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        delegateAdapter.onBindViewHolder(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        delegateAdapter.onCreateViewHolder(parent, viewType)

    abstract fun bindItem(holder: TypedViewHolder<T>, item: T)

    open fun getItemType(item: T): Int = ViewType.ITEM.type

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): TypedViewHolder<T>

    /**
     * For example, sections ("A", [x, y]) and (null, [z]) become [title A, x, y, z], with view
     * types 0, 1, 1, 1 by default. A null or empty title adds no header row.
     */
    fun setSections(s: SectionList<T>) = delegateAdapter.submitList(
        s.sections.map { section ->
            section.title.let { title ->
                if (title.isNullOrEmpty()) {
                    emptyList<Item>()
                } else {
                    listOf(
                        object : Item(ViewType.TITLE) {
                            @Suppress("UNCHECKED_CAST")
                            override fun <R> content(): R = title as R
                        }
                    )
                }
            } + section.items.map { item ->
                object : Item(ViewType.ITEM) {
                    @Suppress("UNCHECKED_CAST")
                    override fun <R> content(): R = item as R
                }
            }
        }.flatten()
    ) {
        // This runs after the new list is committed and refreshes the RecyclerView attached to the
        // outer adapter.
        notifyDataSetChanged()
    }

    /** [items] as one section with no title. */
    fun submitList(items: List<T>) = setSections(SectionList(listOf(SectionList.Section(null, items))))

    enum class ViewType(val type: Int) {
        TITLE(0),
        ITEM(1)
    }

    abstract class Item(val viewType: ViewType) {

        /**
         * The caller picks T, and the cast is unchecked: it must be String for TITLE items and the
         * adapter's item type for ITEM items.
         */
        abstract fun <T> content(): T
    }

    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    abstract class TypedViewHolder<T>(view: View) : ViewHolder(view) {

        abstract fun bind(item: T)
    }

    class TitleViewHolder(
        val binding: SectionTitleBinding
    ) : TypedViewHolder<String>(binding.root) {

        override fun bind(item: String) {
            binding.title.text = item
        }
    }
}
