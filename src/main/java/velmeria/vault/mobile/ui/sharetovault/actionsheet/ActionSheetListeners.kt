/*
 * Connects the action sheet's views to the share-to-vault view model. The argument class reads the
 * shared Intent from the navigation bundle. The click listener turns a control's kind number into
 * an event. The observer either forwards work updates or redraws the sheet from state. Both the
 * listener and the observer reach the model and the views through the fragment they were given.
 */
package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavArgs
import androidx.work.WorkInfo
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultState
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewState

/** The action sheet's argument: the Intent that shared the files. */
data class ShareToVaultActionSheetFragmentArgs(val sharedData: Intent) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            ShareToVaultActionSheetFragmentArgs(BundleCompat.getParcelable(bundle, "sharedData", Intent::class.java)!!)
    }
}

/** The action to the vault selector. */
@Suppress("FunctionName")
fun ShareToVaultActionSheetDirections.Companion.OpenVaultSelectorAction(selectedVaultId: Int) =
    ShareToVaultActionSheetDirections.OpenVaultSelectorFragment(selectedVaultId)

/** The sheet's controls: close (0), the vault (1), the action (2) and submit (3). */
class ActionSheetClickListener(private val fragment: ShareToVaultActionSheetFragment, private val kind: Int) : View.OnClickListener {
    // kind 3, and any number outside 0 to 2, sends Submit.
    override fun onClick(v: View?) = fragment.shareToVaultViewModel.siteManager(
        when (kind) {
            0 -> ShareToVaultViewState.Close
            1 -> ShareToVaultViewState.OpenVault
            2 -> ShareToVaultViewState.OpenAction
            else -> ShareToVaultViewState.Submit
        }
    )
}

/** The upload's work (kind 0) goes to the view model; its state (kind 1) is shown on the sheet. */
class ViewModelObserver(private val fragment: ShareToVaultActionSheetFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // kind 0 forwards the WorkInfo, possibly null, as WorkChanged; any other kind expects a
        // ShareToVaultState.
        if (kind == 0) return fragment.shareToVaultViewModel.siteManager(ShareToVaultViewState.WorkChanged(value as WorkInfo?))
        val state = value as ShareToVaultState
        with(fragment.binding) {
            (fileList.adapter as ShareToVaultFileListAdapter).apply {
                // The adapter's items are replaced and every row rebound on each state change.
                items = state.fileList
                notifyDataSetChanged()
            }
            vaultName.text = state.vault?.name
            actionName.text = state.selectedAction?.label
            // The button is disabled while an upload is set, and shows loading until the work's
            // result clears upload.
            submit.isEnabled = state.canSubmit
            submit.setLoading(state.upload != null)
        }
    }
}
