package lifecycle

import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner

/** The lifecycle owner of a view's tree, as the files call it. */
object ViewLifecycle {
    fun findOwner(view: View) = view.findViewTreeLifecycleOwner()
}
