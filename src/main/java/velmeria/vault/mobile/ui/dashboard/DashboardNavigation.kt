/*
 * Provides the dashboard screens' navigation directions and arguments, the list adapter and the
 * view-type dialog. directions and DashboardFragmentArgs share the "dashboardId" bundle key, so
 * fromBundle reads back the id that either action sends. The dialog writes its pick to
 * UserPreferences, and the list view model collects that flow and reloads.
 */
package velmeria.vault.mobile.ui.dashboard

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.util.requireVaultContainer

/**
 * Both actions carry only the dashboard id, under the key DashboardFragmentArgs reads.
 */
private fun directions(action: Int, dashboardId: String) = object : NavDirections {
    override val actionId = action
    override val arguments = bundleOf("dashboardId" to dashboardId)
}

object DashboardListFragmentDirections {
    fun actionToDashboard(dashboardId: String) = directions(R.id.action_to_dashboard, dashboardId)
}

object DashboardFragmentDirections {
    fun actionDashboardFilter(dashboardId: String) = directions(R.id.action_dashboard_filter, dashboardId)
}

data class DashboardFragmentArgs(val dashboardId: String) : NavArgs {
    companion object {
        /**
         * Throws if the bundle lacks the id, because getString then returns null.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = DashboardFragmentArgs(bundle.getString("dashboardId")!!)
    }
}

/** The dashboards, a row each with its name; a tap goes to [onClick]. */
class DashboardListAdapter(private val onClick: (Dashboard) -> Unit) : ListAdapter<Dashboard, DashboardListAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<Dashboard>() {
        /**
         * Rows match by dashboard id, and content equality decides whether a row is rebound.
         */
        override fun areItemsTheSame(oldItem: Dashboard, newItem: Dashboard) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Dashboard, newItem: Dashboard) = oldItem == newItem
    }
) {
    // The inflated root must itself be a TextView or the cast throws. The click reads the item at
    // click time, so it follows list updates.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.dashboard_list_item, parent, false) as TextView)
            .apply { onRowClick { onClick(getItem(it)) } }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position).name
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}

/** The dashboard list's view types; a pick is kept in the vault's preferences, which the list follows. */
class DashboardViewTypeDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val preferences = requireVaultContainer().userPreferences
        val filter = preferences.dashboardListFilter.value
        // The current view type's ordinal checks its row, and a tap maps the row back through
        // NamedViewType.values(). The label array must therefore list the types in enum order.
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(R.array.dashboard_filter_labels, filter.viewType.ordinal) { dialog, which ->
                preferences.setDashboardListFilter(filter.copy(viewType = NamedViewType.values()[which]))
                // Dismisses right after the pick. copy keeps the sort order, and the list reloads
                // from the preference flow.
                dialog.dismiss()
            }
            .create()
    }
}
