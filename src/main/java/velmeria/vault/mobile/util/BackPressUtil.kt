package velmeria.vault.mobile.util

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

object BackPressUtil {
    /** Runs [onBack] instead of the default back handling while [owner] is at least started. */
    fun register(fragment: Fragment, owner: LifecycleOwner, onBack: () -> Unit) {
        fragment.requireActivity().onBackPressedDispatcher.addCallback(owner) { onBack() }
    }
}

fun Fragment.addBackPressedCallback(owner: LifecycleOwner, onBack: () -> Unit) = BackPressUtil.register(this, owner, onBack)

fun Fragment.handleBackPress(owner: LifecycleOwner, onBack: () -> Unit) = BackPressUtil.register(this, owner, onBack)
