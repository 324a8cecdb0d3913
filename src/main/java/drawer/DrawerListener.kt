package drawer

import android.content.Context
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import extensions.hideKeyboard

/** An opened drawer takes the keyboard away from the screen behind it. */
class DrawerListener(private val context: Context) : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) = context.hideKeyboard(drawerView)
}
