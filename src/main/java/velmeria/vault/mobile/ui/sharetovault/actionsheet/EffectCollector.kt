/*
 * Turns each one-time effect from the share-to-vault view model into an Android side effect:
 * scheduling or cancelling upload work, finishing the activity, showing alert dialogs, or
 * navigating. The fragment's ShareToVaultActionSheetFragment collects the effects flow into this
 * collector, and emit runs on the view's lifecycleScope. Each effect is a branch of one when, and
 * every branch goes through the fragment for its context, strings, navController and view model.
 * Because the branches call requireContext, requireActivity and viewLifecycleOwner, emit needs the
 * fragment to be attached and to have a view.
 */
package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.content.Intent
import android.text.format.Formatter
import androidx.navigation.ActionOnlyNavDirections
import androidx.work.WorkManager
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.FlowCollector
import velmeria.vault.mobile.ui.camera.CancelUploadListener
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultActionSheetEffect
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultEffect
import velmeria.vault.mobile.ui.sharetovault.selectaction.SelectActionState
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.ui.view.showAlertDialog
import velmeria.vault.mobile.util.safeNavigate

/**
 * Holds the fragment strongly, but its lifetime is the collect coroutine, which ends with the
 * view.
 */
class EffectCollector(private val fragment: ShareToVaultActionSheetFragment) :
    FlowCollector<ShareToVaultEffect> {
    override suspend fun emit(value: ShareToVaultEffect) {
        when (value) {
            is ShareToVaultActionSheetEffect.StartUpload -> {
                val context = fragment.requireActivity().applicationContext

                // Read access is granted to the app's own package for every shared URI before the
                // work is enqueued, so it exists when the work runs.
                value.uris.forEach { uri ->
                    context.grantUriPermission(
                        context.applicationContext.packageName,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }

                // The work request is built by the view model and arrives inside the effect; here
                // it is only enqueued.
                val workManager = WorkManager.getInstance(fragment.requireContext())
                val workRequest = value.workRequest

                workManager.enqueue(workRequest)

                // Work status is observed by the request id on the view lifecycle and passed to
                // ViewModelObserver, so updates stop when the view is destroyed.
                workManager.getWorkInfoByIdLiveData(workRequest.id)
                    .observe(fragment.viewLifecycleOwner,
                        ViewModelObserver(fragment, 0)
                    )

            }
            is ShareToVaultActionSheetEffect.CancelUpload -> {
                // Cancels by the id of the request carried in the effect, which must match a
                // request that was enqueued earlier.
                WorkManager.getInstance(fragment.requireContext())
                    .cancelWorkById(value.workRequest.id)
            }
            is ShareToVaultActionSheetEffect.Finish -> {
                fragment.requireActivity().finish()
            }
            is ShareToVaultActionSheetEffect.ShowUploadFailure -> {
                // Each failure type resolves to a (title, message) pair that is shown by the
                // single dialog call below.
                val (title, message) = when (value.type) {
                    ShareToVaultUploadFailure.Type.ValidationErr -> {
                        val t = fragment.getString(R.string.share_to_vault_err_validation_title)
                        val m = fragment.getString(R.string.share_to_vault_err_validation_message)
                        t to m
                    }
                    ShareToVaultUploadFailure.Type.TooLargeErr -> {
                        // The fixed byte count 4000000000L is put through formatShortFileSize, so
                        // the unit text in the message follows the device locale.
                        val t =
                            fragment.getString(R.string.share_to_vault_err_file_too_large_title)
                        val m = fragment.getString(
                            R.string.share_to_vault_err_file_too_large_message,
                            Formatter.formatShortFileSize(
                                fragment.context,
                                4000000000L
                            )
                        )
                        t to m
                    }
                    else -> {
                        // Precondition: the action list state must be SelectActionState.Loaded,
                        // otherwise the cast throws a ClassCastException; the selected action's
                        // name is placed into the general error message.
                        val selectActionListState =
                            (fragment.shareToVaultViewModel.state.value.actionListState as SelectActionState.Loaded)
                        val t = fragment.getString(R.string.share_to_vault_err_general_title)
                        val m = fragment.getString(
                            R.string.share_to_vault_err_general_message,
                            selectActionListState.selectedAction().name
                        )
                        t to m
                    }
                }
                // Only an OK button, with an empty action, is offered.
                showAlertDialog(
                    fragment.requireContext(), title, message,
                    DialogButton(
                        fragment.getString(android.R.string.ok)
                    ) {}
                )
            }
            ShareToVaultActionSheetEffect.TooManyFiles -> {
                // The number 5 is passed as the format argument of the too-many-files message.
                showAlertDialog(
                    fragment.requireContext(),
                    fragment.getString(R.string.share_to_vault_err_too_many_files_title),
                    fragment.getString(
                        R.string.share_to_vault_err_too_many_files_message,
                        5
                    ),
                    DialogButton(
                        fragment.getString(android.R.string.ok)
                    ) {}
                )
            }
            ShareToVaultActionSheetEffect.OpenSelectAction -> {
                // A direct action id is used because this destination takes no arguments.
                fragment.navController.safeNavigate(
                    ActionOnlyNavDirections(R.id.openSelectActionFragment)
                )
            }
            is ShareToVaultActionSheetEffect.OpenVaultSelector -> {
                // The vault id from the effect travels as a navigation argument; the chosen vault
                // returns through the "selectedVaultId" saved-state key that the fragment
                // observes.
                fragment.navController.safeNavigate(
                    ShareToVaultActionSheetDirections.OpenVaultSelectorAction(value.vaultId)
                )
            }
            ShareToVaultActionSheetEffect.ConfirmCancelUpload -> {
                // Yes runs CancelUploadListener on the fragment, and No has an empty action, so
                // the upload is cancelled only after explicit confirmation.
                showAlertDialog(
                    fragment.requireContext(),
                    fragment.getString(R.string.share_to_vault_cancel_upload_confirm_dialog_title),
                    fragment.getString(R.string.share_to_vault_cancel_upload_confirm_dialog_message),
                    DialogButton(
                        fragment.getString(R.string.yes),
                        CancelUploadListener(fragment)
                    ),
                    DialogButton(
                        fragment.getString(R.string.no)
                    ) {}
                )
            }
        }
    }
}
