/*
 * Pairs each dashboard filter with two drawables, one for the normal state and one for the active
 * state.
 */
package velmeria.vault.mobile.ui.view

import androidx.annotation.DrawableRes
import com.velmeria.vault.mobile.limited.R

enum class NamedViewIcon(
    @DrawableRes val normal: Int,
    @DrawableRes val active: Int
) {
    ALL(
        R.drawable.ic_menu_dashboards_all,
        R.drawable.ic_dashboards_all_active
    ),
    RECENT(
        R.drawable.ic_menu_dashboards_recent,
        R.drawable.ic_dashboards_recent_active
    ),
    MY(
        R.drawable.ic_menu_dashboards_my,
        R.drawable.ic_dashboards_my_active
    ),
    FAVORITES(
        R.drawable.ic_menu_dashboards_fav,
        R.drawable.ic_dashboards_favorites_active
    );

    /**
     * The companion object is empty here and gives a receiver for extensions on
     * NamedViewIcon.Companion.
     */
    companion object
}
