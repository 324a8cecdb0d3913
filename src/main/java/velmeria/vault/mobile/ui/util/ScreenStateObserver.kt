/*
 * Renders the state a LiveData pushes to a screen. The observer is built with the screen it
 * serves, and on each value it checks that screen's type to choose how to cast the value and which
 * views to update. A login screen gets a LoginViewState written into its fields. The vault
 * selector, sharing-setting list and image editor each get a list handed to their RecyclerView
 * adapter. The value's type must match the branch of its screen, since every branch casts without
 * checking first. A screen of any other type leaves the value unused.
 */
package velmeria.vault.mobile.ui.util

import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.camera.imageeditor.DocEditingView
import velmeria.vault.mobile.ui.camera.imageeditor.DocPageThumbnail
import velmeria.vault.mobile.ui.camera.imageeditor.DocThumbnailsListAdapter
import velmeria.vault.mobile.ui.camera.imageeditor.ImageEditorFragment
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListAdapter
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListFragment
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListItem
import velmeria.vault.mobile.ui.main.LoginFragment
import velmeria.vault.mobile.ui.main.LoginViewState
import velmeria.vault.mobile.ui.main.LoginViewStateEvent
import velmeria.vault.mobile.ui.vaultselector.VaultItem
import velmeria.vault.mobile.ui.vaultselector.VaultListAdapter
import velmeria.vault.mobile.ui.vaultselector.VaultSelectorFragment

/**
 * One Observer type for the screens that render a state: the screen it is made for picks the branch
 * in onChanged.
 */
class ScreenStateObserver(private val screen: Any) : Observer<Any?> {
    /**
     * Every call looks its views up afresh in the screen's view tree. The login and vault selector
     * branches use requireView, so they need the view to exist. The image editor branch returns
     * instead when there is no view.
     */
    override fun onChanged(value: Any?) {
        if (screen is LoginFragment) {
            val state = value as LoginViewState
            val view = screen.requireView()
            val username = view.findViewById<EditText>(R.id.login_username_input)
            val password = view.findViewById<EditText>(R.id.login_password_input)
            // The login branch expects the state's event to be Credentials. Any other event makes
            // this cast throw.
            val credentials = state.event as LoginViewStateEvent.Credentials
            // Only a different name is written, so the cursor stays while the user types.
            if (username.text.toString() != credentials.username.orEmpty()) username.setText(credentials.username)
            username.isEnabled = state.isEnabled
            password.isEnabled = state.isEnabled
            // Switch user shows only when a username is known. Biometrics login shows only when
            // the form is enabled and the credentials allow biometrics.
            view.findViewById<android.view.View>(R.id.login_switch_user).isVisible = credentials.username != null
            view.findViewById<android.view.View>(R.id.biometrics_login).isVisible = state.isEnabled && credentials.biometrics
        } else if (screen is VaultSelectorFragment) {
            @Suppress("UNCHECKED_CAST")
            (screen.requireView().findViewById<RecyclerView>(R.id.vault_list).adapter as VaultListAdapter).submitList(value as List<VaultItem>)
        } else if (screen is SharingSettingListFragment) {
            @Suppress("UNCHECKED_CAST")
            (screen.binding.sharingSettingList.adapter as SharingSettingListAdapter).submitList(value as List<SharingSettingListItem>)
        } else if (screen is ImageEditorFragment) {
            @Suppress("UNCHECKED_CAST")
            val pages = value as List<DocPageThumbnail>
            // With no view yet, or none any more, the new page list is dropped.
            val view = screen.view ?: return
            // Every page deleted: back to the camera.
            if (pages.isEmpty()) {
                screen.findNavController().popBackStack()
                return
            }
            (view.findViewById<RecyclerView>(R.id.image_thumbnails).adapter as DocThumbnailsListAdapter).submitList(pages)
            // selected is -1 when no page is marked, so getOrNull clears the editing image and the
            // counter reads 0 of N. For example, with 3 pages and the second one selected, the
            // index is 1 and the counter is built from 2 and 3.
            val selected = pages.indexOfFirst { it.isSelected }
            view.findViewById<DocEditingView>(R.id.editing_image).setImageBitmap(pages.getOrNull(selected)?.docPage?.previewBitmap)
            view.findViewById<TextView>(R.id.page_num).text = screen.getString(R.string.image_editor_page_num, selected + 1, pages.size)
        }
    }
}
