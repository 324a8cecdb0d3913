package velmeria.vault.mobile.ui.sharetovault.selectaction

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.serialization.Serializable
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultEffect
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultState
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewState

/** A way a shared file enters the vault, as the vault offers it; [checked] when it is the chosen one. */
@Serializable
data class ShareAction(val id: String, val label: String, val description: String, val checked: Boolean = false) {
    val name get() = label
}

/** The chosen vault's share actions. */
sealed interface SelectActionState {
    object Loading : SelectActionState

    data class Loaded(val actions: List<ShareAction>) : SelectActionState {
        fun selectedAction() = actions.first { it.checked }
    }
}

/** A tapped action becomes the chosen one. */
class ShareActionClickListener(private val fragment: ShareToVaultSelectActionFragment) : (ShareAction) -> Unit {
    override fun invoke(action: ShareAction) =
        fragment.shareToVaultViewModel.siteManager(ShareToVaultViewState.ActionSelected(action))
}

/** Lists the chosen vault's actions. */
class ShareToVaultObserver(private val fragment: ShareToVaultSelectActionFragment) : Observer<ShareToVaultState> {
    override fun onChanged(value: ShareToVaultState) {
        val adapter = fragment.view?.findViewById<RecyclerView>(R.id.action_list)?.adapter as? ShareActionAdapter
        adapter?.submitList((value.actionListState as? SelectActionState.Loaded)?.actions)
    }
}

/** Back to the sheet once an action is chosen. */
suspend fun ShareToVaultSelectActionFragment.collectShareToVaultSelectActionFragmentSetupEffects() =
    shareToVaultViewModel.effects.filterIsInstance<ShareToVaultEffect.ActionChosen>().collect { findNavController().popBackStack() }
