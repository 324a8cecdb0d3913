package velmeria.vault.mobile.ui.camera

import android.content.DialogInterface
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewState
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ShareToVaultActionSheetFragment

/** The Yes of the cancel-upload question: the sheet's upload is cancelled. */
class CancelUploadListener(private val fragment: ShareToVaultActionSheetFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) =
        fragment.shareToVaultViewModel.siteManager(ShareToVaultViewState.CancelConfirmed)
}
