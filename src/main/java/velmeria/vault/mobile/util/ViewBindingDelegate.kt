/*
 * Gives a fragment a lazily made view binding that is cached until the view's lifecycle is
 * destroyed, so a recreated view gets a fresh binding.
 */
package velmeria.vault.mobile.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The fragment view's binding, made by [bind] on first read and dropped when the view is destroyed. */
fun <VB : ViewBinding> Fragment.viewBinding(bind: (View) -> VB) = object : ReadOnlyProperty<Fragment, VB> {
    private var binding: VB? = null

    // The first read binds the current view and registers the clearing observer on that view's
    // lifecycle. A read with no view throws from requireView.
    override fun getValue(thisRef: Fragment, property: KProperty<*>): VB = binding ?: bind(thisRef.requireView()).also {
        binding = it
        thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
    }
}

fun <VB : ViewBinding> Fragment.fragmentViewBinding(bind: (View) -> VB) = viewBinding(bind)
