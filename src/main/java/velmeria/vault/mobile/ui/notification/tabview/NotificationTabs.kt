/*
 * Builds the notification screen's tab strip, each tab's pull-to-refresh list, and the loading
 * spinner. Each tab is tagged with the NotificationTabViewType at the given ordinal, and a
 * selection reports that tag to the handler. A content view must get setup before setList, because
 * the adapter, the listener and the type it reports are only set there. Row clicks and refreshes
 * go back to that listener along with the view's own tab type.
 */
package velmeria.vault.mobile.ui.notification.tabview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.velmeria.vault.mobile.limited.R
import notificationdata.NotificationData
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick

/** The notifications' tabs, in the order of their positions. */
enum class NotificationTabViewType { Mobile, All }

/** What a tab's list tells the screen. */
interface NotificationTabListener {
    fun onItemClicked(type: NotificationTabViewType, data: NotificationData)
    fun onRefresh()
}

/** The Mobile and All tabs; a pick goes to the selected handler. */
class NotificationTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    /**
     * tabViewType is used as an ordinal into NotificationTabViewType, so 0 tags Mobile and 1 tags
     * All; any other value throws ArrayIndexOutOfBoundsException.
     */
    fun addTab(title: String, tabViewType: Int) = addTab(newTab().setText(title).setTag(NotificationTabViewType.values()[tabViewType]))

    fun setTabTitle(title: String, tabViewType: Int) {
        // Looks the tab up by position, so titles match types only when tabs were added in ordinal
        // order; a position with no tab changes nothing.
        getTabAt(tabViewType)?.text = title
    }

    fun setTabSelectedHandler(handler: (NotificationTabViewType) -> Unit) = addOnTabSelectedListener(object : OnTabSelectedListener {
        // The cast relies on every tab carrying a NotificationTabViewType tag, as addTab sets.
        // Reselecting the current tab does not call the handler.
        override fun onTabSelected(tab: Tab) = handler(tab.tag as NotificationTabViewType)
        override fun onTabUnselected(tab: Tab) = Unit
        override fun onTabReselected(tab: Tab) = Unit
    })
}

/** A tab's notifications, a row each; pull to refresh. */
class NotificationTabContentView(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    /**
     * The RecyclerView is created and added as the refresh layout's only child during
     * construction, so the swipe gesture wraps the list.
     */
    private val list = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        addView(it)
    }
    private var items = emptyList<NotificationData>()
    private lateinit var type: NotificationTabViewType
    private lateinit var listener: NotificationTabListener

    fun setup(type: NotificationTabViewType, listener: NotificationTabListener) {
        this.type = type
        this.listener = listener
        setOnRefreshListener {
            // The swipe spinner is cleared before the listener runs, so the layout never waits on
            // the refresh to finish.
            isRefreshing = false
            listener.onRefresh()
        }
        list.adapter = Adapter()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setList(items: List<NotificationData>) {
        // The whole list is replaced and every row rebound, with no diffing, so adapter positions
        // always index the current items.
        this.items = items
        list.adapter?.notifyDataSetChanged()
    }

    fun scrollToTop() = list.scrollToPosition(0)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)) {}.apply {
                // The index handed to the click lambda reads items when the click happens, so it
                // refers to the list current at that moment.
                onRowClick { listener.onItemClicked(type, items[it]) }
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.notification_title).apply {
                text = item.title
                // Unread items are bold and read ones normal. The typeface is set in both cases
                // because reused holders keep whatever style they had last.
                setTypeface(null, if (item.isRead) android.graphics.Typeface.NORMAL else android.graphics.Typeface.BOLD)
            }
            holder.itemView.findViewById<TextView>(R.id.notification_message).text = item.message
            holder.itemView.findViewById<TextView>(R.id.notification_date).text = item.date
        }
    }
}

/** The screen's spinner. */
class NotificationLoadingIndicator(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    fun setLoading(loading: Boolean) {
        // false makes the bar GONE, so it takes no layout space.
        isVisible = loading
    }
}
