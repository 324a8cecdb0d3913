package velmeria.vault.mobile.services.playstore

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import errors.ErrorResult
import kotlinx.coroutines.launch
import session.VaultSessionProvider
import velmeria.vault.mobile.common.Response

/** The store's answer on resume: a required update opens the not-supported screen, an available one the prompt unless the user said "Never". */
fun onResumeResponseHandler(manager: AppUpdateUiManager, isNoteHidden: Boolean): (Response<ErrorResult, AppVersionStatus>) -> Unit = { response ->
    when (response.getOrNull()) {
        AppVersionStatus.UPDATE_REQUIRED -> manager.context.startActivity(Intent(manager.context, AppNotSupportedActivity::class.java))
        AppVersionStatus.UPDATE_AVAILABLE -> if (!isNoteHidden) AppUpdateUiManager.showAppUpdateDialog(manager, isNoteHidden)
        else -> Unit
    }
}

/** The prompt's buttons: 0 update (the store's), 1 later, 2 never (the version is kept, so it asks no more). */
class DialogButtonClickListener(private val manager: AppUpdateUiManager, private val dialog: AlertDialog, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        (manager.context as LifecycleOwner).lifecycleScope.launch {
            when (action) {
                0 -> updateClickAction(manager.context)
                2 -> manager.storeDialogVersion()
            }
            dialog.dismiss()
        }
    }
}

/** Asks the store to update the app. */
suspend fun updateClickAction(activity: Activity) = VaultSessionProvider.appContainer(activity).playStoreManager.startUpdate(activity)
