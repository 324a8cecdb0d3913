/*
 * Inflates the section title layout and wraps the resulting view as a ViewBinding; inflate is the
 * only factory.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

/** section_title is a single TextView, so the root is the title. */
class SectionTitleBinding(private val rootView: TextView, val title: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SectionTitleBinding {
            // The layout is inflated unattached so that inflate returns the TextView itself. With
            // attach set to true it would return parent instead, and the cast to TextView would
            // fail.
            val view = inflater.inflate(R.layout.section_title, parent, false) as TextView
            // Attaching afterwards still honours attachToParent; a null parent leaves the view
            // detached.
            if (attachToParent) parent?.addView(view)
            return SectionTitleBinding(view, view)
        }
    }
}
