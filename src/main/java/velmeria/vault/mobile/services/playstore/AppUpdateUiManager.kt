/*
 * Drives the in-app update prompt as a lifecycle observer: on every resume it reads from stored
 * update state whether the note is hidden, fetches update info from the Play Store and hands both
 * to onResumeResponseHandler. The companion builds the prompt dialog, wiring the update, later and
 * never buttons to DialogButtonClickListener with codes 0, 1 and 2. storeDialogVersion records the
 * installed version name in the same store.
 */
package velmeria.vault.mobile.services.playstore

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velmeria.vault.mobile.limited.R
import container.AppContainer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AppUpdateUiManager(
  private val activity: Activity,
  private val appContainer: AppContainer
) : DefaultLifecycleObserver {

    private val appUpdateStoredValue = AppUpdateStoredValue((appContainer.dataStore))
    private val playStoreManager = appContainer.playStoreManager

    /** The activity the prompts show over. */
    internal val context: Activity get() = activity

    companion object {
        @JvmStatic
        fun showAppUpdateDialog(
          manager: AppUpdateUiManager,
          isNewerStore: Boolean
        ) {
            val builder = AlertDialog.Builder(manager.activity)
            val dialog  = builder.create()
            // Inflated with no parent, then attached to the dialog through setView just before it
            // is shown.
            val view    = dialog.layoutInflater.inflate(R.layout.app_version_prompt, null)

            // For a newer store the note text is removed, which needs the layout root to be a
            // ViewGroup.
            if (isNewerStore) {
                val prompt = view.findViewById<TextView>(R.id.note)
                (view as ViewGroup).removeView(prompt)
            }

            view.findViewById<Button>(R.id.update_button).setOnClickListener(
              DialogButtonClickListener(
                manager,
                dialog,
                0
              )
            )

            view.findViewById<Button>(R.id.later_button).setOnClickListener(
              DialogButtonClickListener(manager, dialog, 1)
            )

            view.findViewById<Button>(R.id.never_button).setOnClickListener(
              DialogButtonClickListener(manager, dialog, 2)
            )

            dialog.setView(view)
            dialog.show()
        }
    }

    // Saves the app version in the stored update state.
    internal suspend fun storeDialogVersion() {
        appUpdateStoredValue.save(AppUpdateStoredState(version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName))
    }

    override fun onResume(owner: LifecycleOwner) {
        // The coroutine is cancelled with the owner's lifecycle, so a fetch still running when the
        // owner is destroyed is dropped.
        owner.lifecycleScope.launch {
            // first() reads the stored state once per resume instead of following later changes.
            val isNoteHidden = appUpdateStoredValue.asFlow().first().isNoteHidden()
            // Fetches the current update info from the Play Store.
            val response = playStoreManager.fetchUpdateInfo()

            response.handle(
              onResumeResponseHandler(this@AppUpdateUiManager, isNoteHidden)
            )
        }
    }
}
