package velmeria.vault.mobile.ui.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.AppBarConfiguration
import com.google.android.material.appbar.MaterialToolbar

/** The toolbar follows the screen: its label as the title, the drawer icon on top-level screens and an up arrow below them. */
class ToolbarOnDestinationChangedListener(
    private val toolbar: MaterialToolbar,
    private val appBarConfiguration: AppBarConfiguration,
    private val drawerIcon: Drawable?,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        destination.label?.let { toolbar.title = it }
        toolbar.navigationIcon = if (appBarConfiguration.isTopLevelDestination(destination)) drawerIcon
        else DrawerArrowDrawable(toolbar.context).apply { progress = 1f }
    }
}
