/*
 * Binds the workflow task list screen. It looks up the list, its swipe-refresh wrapper, the empty
 * state and its text, the tab bar with both tab contents, and the menu button under the inflated
 * root. Every id must be present with a view of the declared type, or bind throws.
 */
package velmeria.vault.mobile.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.workflowtask.list.TaskTabContentView
import velmeria.vault.mobile.ui.workflowtask.list.TaskTabLayout

// The task list's binding (layout workflow_task_list_fragment), written by hand.

internal class WorkflowTaskListFragmentBinding(
    private val rootView: View,
    val taskRecyclerView: RecyclerView,
    val taskSwipeLayout: SwipeRefreshLayout,
    val taskRecyclerViewEmpty: View,
    val taskRecyclerViewEmptyText: TextView,
    val tabLayout: TaskTabLayout,
    val mobileTabContent: TaskTabContentView,
    val allTabContent: TaskTabContentView,
    val menuButton: View,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The arguments are positional. mobileTabContent and allTabContent share a type, as do the
         * plain Views, so their ids must stay in constructor order.
         */
        @JvmStatic
        fun bind(view: View) = WorkflowTaskListFragmentBinding(
            view, view.findViewById(R.id.task_recycler_view), view.findViewById(R.id.task_swipe_layout),
            view.findViewById(R.id.task_recycler_view_empty), view.findViewById(R.id.task_recycler_view_empty_text),
            view.findViewById(R.id.tab_layout), view.findViewById(R.id.mobile_tab_content), view.findViewById(R.id.all_tab_content),
            view.findViewById(R.id.menu_button),
        )
    }
}
