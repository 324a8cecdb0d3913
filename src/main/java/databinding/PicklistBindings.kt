/*
 * Bindings for picklist views. MultiselectPicklistFragmentBinding and PicklistItemBinding have no
 * children to find, because each root is the only view, cast from the given or inflated view.
 * RoleItemBinding inflates a merge layout into its parent and finds its views there.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

/** The multiselect picklist's screen: one list. */
class MultiselectPicklistFragmentBinding(private val rootView: RecyclerView, val recyclerView: RecyclerView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The view has to be a RecyclerView, or the cast throws ClassCastException; the same view
         * serves as root and as recyclerView.
         */
        @JvmStatic
        fun bind(view: View) = (view as RecyclerView).let { MultiselectPicklistFragmentBinding(it, it) }
    }
}

/** A picklist row, a single text view: the title row (picklist_title_item) or a checkbox row (picklist_checkbox_item). */
class PicklistItemBinding(private val rootView: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Both layouts need a TextView root for the cast. With attach true and a parent, inflate
         * returns the parent, which would then have to be a TextView.
         */
        @JvmStatic
        fun inflateTitle(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PicklistItemBinding(inflater.inflate(R.layout.picklist_title_item, parent, attach) as TextView)

        @JvmStatic
        fun inflateCheckbox(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PicklistItemBinding(inflater.inflate(R.layout.picklist_checkbox_item, parent, attach) as TextView)
    }
}

/** The object-reference field's input (role_item, a merge): its layout and edit text. */
class RoleItemBinding(private val rootView: View, val touchInputLayout: View, val touchEditText: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): RoleItemBinding {
            // A merge layout has no root of its own, so it is inflated into parent; parent then
            // becomes root and the tree searched for touch_input_layout and touch_edit_text.
            inflater.inflate(R.layout.role_item, parent)
            return RoleItemBinding(parent, parent.findViewById(R.id.touch_input_layout), parent.findViewById(R.id.touch_edit_text))
        }
    }
}
