/*
 * Turns one-shot sharing setting effects from the view model into UI actions on the list fragment.
 * A sorting request opens SortingStrategyDialog preset to the current strategy, and the chosen
 * strategy goes back to the view model as SortChanged. An add request navigates to the add
 * assignment screen.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.list

import androidx.navigation.ActionOnlyNavDirections
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.FlowCollector
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingAction
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEffect
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingListEffect
import velmeria.vault.mobile.util.safeNavigate

class EffectFlowCollector(private val fragment: SharingSettingListFragment) : FlowCollector<SharingSettingEffect> {

    override suspend fun emit(value: SharingSettingEffect) {
        // Only the two list effects are handled here; any other SharingSettingEffect is ignored.
        when (value) {
            is SharingSettingListEffect.ShowSortingStrategy -> {
                val currentStrategy = value.sharingSettingListSortingStrategy
                SortingStrategyDialog(fragment.requireContext(), currentStrategy).apply {
                    onStrategySelected = { strategy ->
                        fragment.sharingSettingViewModel.onEvent(SharingSettingAction.SortChanged(strategy))
                    }
                }.show()
            }
            is SharingSettingListEffect.OpenAddAssignment -> {
                fragment.navController.safeNavigate(ActionOnlyNavDirections(R.id.openAddAssignmentFragment))
            }
            else -> Unit
        }
    }
}
