// Stand-in for the Play Store's in-app update service, which can't be had here: the app is always up to date.
package velmeria.vault.mobile.services.playstore

import errors.ErrorResult
import velmeria.vault.mobile.common.Response

class PlayStoreManager {
    suspend fun fetchAppVersionStatus(): Response<ErrorResult, AppVersionStatus> = Response.success(AppVersionStatus.UP_TO_DATE)
}
