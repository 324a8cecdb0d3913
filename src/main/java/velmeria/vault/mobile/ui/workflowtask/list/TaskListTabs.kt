package velmeria.vault.mobile.ui.workflowtask.list

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.google.android.material.tabs.TabLayout
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.ui.util.recyclerview.addLoadStateChangedListener
import velmeria.vault.mobile.ui.view.SectionTabView

/** The tabs of a filtered list, by position. */
enum class TaskTabViewType { Mobile, All }

/** What the list's rows and tabs ask of the screen. */
interface TaskListActions {
    fun onRefresh()
    fun onTaskClick(type: TaskTabViewType, task: WorkflowTask)
}

object TaskListNavigation {
    /** The task's detail, in task_detail_graph. */
    data class OpenTask(val taskId: String) : NavDirections {
        override val actionId get() = R.id.task_detail_graph
        override val arguments get() = bundleOf("taskId" to taskId)
    }
}

/** The tab area of a filtered list: the tabs (Mobile, All) and the filter button above the tabs' contents. */
class TaskTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val tabs get() = findViewById<TabLayout>(R.id.task_tabs)

    fun initTabs() = TaskTabViewType.values().forEach { tabs.addTab(tabs.newTab()) }

    fun setTabTitle(title: String, tabViewType: Int) {
        tabs.getTabAt(tabViewType)?.text = title
    }

    fun setTabSelectedHandler(handler: (Int) -> Unit) = tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = handler(tab.position)
        override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    })
}

/** A tab's list; its pull to refresh and its taps go to the screen. */
internal class TaskTabContentView(context: Context, attrs: AttributeSet?) : SectionTabView(context, attrs) {
    private var actions: TaskListActions? = null
    private var type = TaskTabViewType.All
    val pagingAdapter = WorkflowTaskPagingAdapter { _, task -> actions?.onTaskClick(type, task) }

    fun setup(type: TaskTabViewType, actions: TaskListActions) {
        this.type = type
        this.actions = actions
        setupViews()
        recyclerView.adapter = pagingAdapter
        pagingAdapter.addLoadStateChangedListener { pullRefresh.isRefreshing = false }
    }

    override fun onViewsReady() {
        actions?.onRefresh()
    }
}
