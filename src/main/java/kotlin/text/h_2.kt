package kotlin.text

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import velmeria.vault.mobile.util.viewBinding

/** The view-binding delegate under the merged name the files call. */
object h_2 {
    fun <VB : ViewBinding> J(fragment: Fragment, bind: (View) -> VB) = fragment.viewBinding(bind)
}
