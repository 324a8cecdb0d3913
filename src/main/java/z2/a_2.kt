package z2

import android.view.View
import androidx.viewbinding.ViewBindings

/** The view binding lookup that the files call under the merged name a_2. */
object a_2 {
    fun p(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)

    @JvmName("pTyped")
    fun <T : View> p(view: View, id: Int): T? = ViewBindings.findChildViewById(view, id)
}
