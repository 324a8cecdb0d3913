/*
 * Inflates the search bar, whose root is itself the SearchInputEditText, so root and searchText
 * are the same view.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.SearchInputEditText

class LayoutSearchBarBinding(private val rootView: SearchInputEditText, val searchText: SearchInputEditText) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutSearchBarBinding {
            // The parent only lends layout params here; addView runs only when attachToParent is
            // set and parent is non-null.
            val root = inflater.inflate(R.layout.layout_search_bar, parent, false) as SearchInputEditText
            if (attachToParent) parent?.addView(root)
            return LayoutSearchBarBinding(root, root)
        }
    }
}
