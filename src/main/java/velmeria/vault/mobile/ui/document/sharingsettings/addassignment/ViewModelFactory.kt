/*
 * Creates the SharingSettingViewModel by passing the navigation graph's SavedStateHandle and the
 * scope's sharingSettingRepository() to SharingSettingViewModelImpl.create.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.addassignment

import di.NavGraphScope
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModelImpl
import viewmodel.savedstate.NavGraphArgs

internal object ViewModelFactory : (NavGraphScope, NavGraphArgs) -> SharingSettingViewModel {
    override fun invoke(owner: NavGraphScope, args: NavGraphArgs): SharingSettingViewModel {
        // Inside with(owner), sharingSettingRepository() is resolved on the NavGraphScope.
        with(owner) {
            return SharingSettingViewModelImpl.create(args.savedStateHandle, sharingSettingRepository())
        }
    }
}
