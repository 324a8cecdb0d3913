/*
 * Turns a view type into its display label by indexing the fragment's dashboard_filter_labels
 * array with the enum ordinal, so the array order must follow the enum's declaration order.
 */
package velmeria.vault.mobile.ui.dashboard

import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.common.NamedViewType

class ViewTypeFilterLabel(private val fragment: DashboardListFragment) : (NamedViewType) -> String {
    override fun invoke(viewType: NamedViewType): String {
        return fragment.resources.getStringArray(R.array.dashboard_filter_labels)[viewType.ordinal]
    }
}
