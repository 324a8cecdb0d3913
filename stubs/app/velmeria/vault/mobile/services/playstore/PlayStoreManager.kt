// Stand-in for the Play Store's in-app update service, which can't be had here: the app is always up to date, and
// there is no update to start.
package velmeria.vault.mobile.services.playstore

import android.app.Activity
import errors.ErrorResult
import velmeria.vault.mobile.common.Response

class PlayStoreManager {
    suspend fun fetchAppVersionStatus(): Response<ErrorResult, AppVersionStatus> = Response.success(AppVersionStatus.UP_TO_DATE)

    suspend fun fetchUpdateInfo() = fetchAppVersionStatus()

    /** Nothing to update to: the answer is the store's refusal. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun startUpdate(activity: Activity): Response<ErrorResult, Unit> = Response.failure(ErrorResult.Generic.Message("No update is available."))
}
