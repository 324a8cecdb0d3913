/*
 * Shows workflow tasks as paged, truncated TaskDetailCardView rows, and for the unfiltered list
 * puts one count header above them in a ConcatAdapter. A tap on a card goes through the paging
 * adapter's callback to the fragment that hosts the card. The header reads the paging adapter's
 * current item count when bound and is rebound after every page update, so the count follows the
 * loaded data.
 */
package velmeria.vault.mobile.ui.workflowtask.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.ui.workflowtask.view.TaskDetailCardView
import velmeria.vault.mobile.util.DpUtil

/** The task cards (TaskDetailCardView, truncated); a tap goes to [onClick] with the card. */
class WorkflowTaskPagingAdapter(private val onClick: (View, WorkflowTask) -> Unit) :
    PagingDataAdapter<WorkflowTask, RecyclerView.ViewHolder>(Diff) {
    /**
     * Every card row reports the card layout's id as its view type, so it stays apart from the
     * header's layout-id type in the shared-type ConcatAdapter.
     */
    override fun getItemViewType(position: Int) = R.layout.task_detail_card_view

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The card is built in code rather than inflated, so its full width, truncation and 12 dp
        // padding on each side are set here.
        val card = TaskDetailCardView(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            truncate = true
            DpUtil.dpToPx(12).let { setPadding(it, it, it, it) }
        }
        // The task is looked up by the row's position when the tap happens. A placeholder position
        // gives null, so the tap is ignored.
        return object : RecyclerView.ViewHolder(card) {}.also { row ->
            row.onRowClick { position -> getItem(position)?.let { onClick(row.itemView, it) } }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TaskDetailCardView).workflowTask = getItem(position) ?: return
    }

    private object Diff : DiffUtil.ItemCallback<WorkflowTask>() {
        /**
         * Rows match by task id, so a changed field of the same task rebinds that row instead of
         * removing it and inserting it again.
         */
        override fun areItemsTheSame(oldItem: WorkflowTask, newItem: WorkflowTask) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: WorkflowTask, newItem: WorkflowTask) = oldItem == newItem
    }
}

/**
 * The unfiltered list: a count header with "open in browser" ([onOpenInBrowser]), then the cards.
 * A tap on a card goes to the screen that shows it (its [TaskListActions]), as the list of all tasks.
 */
class WorkflowTaskListAdapter(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") navController: NavController, // the screen's routes navigate
    private val onOpenInBrowser: () -> Unit,
) {
    /**
     * The card's hosting fragment must implement TaskListActions, otherwise the cast throws on the
     * first tap.
     */
    val pagingAdapter = WorkflowTaskPagingAdapter { card, task ->
        (FragmentManager.findFragment<Fragment>(card) as TaskListActions).onTaskClick(TaskTabViewType.All, task)
    }

    private val header = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 1
        override fun getItemViewType(position: Int) = R.layout.task_list_count_info_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}.also {
                it.itemView.findViewById<View>(R.id.task_count_open_in_browser).setOnClickListener { onOpenInBrowser() }
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The count is the number of rows the paging adapter holds at bind time, so it grows
            // as more pages load.
            val count = pagingAdapter.itemCount
            holder.itemView.findViewById<TextView>(R.id.task_count).text = context.resources.getQuantityString(R.plurals.task_count, count, count)
        }
    }

    /** The rows keep their layouts as view types, which the screen's view pool sizes. */
    val concatAdapter = ConcatAdapter(ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(), header, pagingAdapter)

    init {
        // Rebinding position 0 after each page update keeps the header's count in step. Without it
        // the header would keep showing the count from its first bind.
        pagingAdapter.addOnPagesUpdatedListener { header.notifyItemChanged(0) }
    }

    suspend fun submitData(data: PagingData<WorkflowTask>) = pagingAdapter.submitData(data)
}
