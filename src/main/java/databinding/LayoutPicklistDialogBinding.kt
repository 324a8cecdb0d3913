/*
 * Inflates the picklist dialog layout and holds its title, list and done button under a
 * LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

class LayoutPicklistDialogBinding(
    private val rootView: LinearLayout,
    val picklistTitle: TextView,
    val picklistList: RecyclerView,
    val picklistDone: Button,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutPicklistDialogBinding {
            // Inflated with attach false so the parent only supplies layout params. The root is
            // then added by hand when attachToParent is set, and never when parent is null.
            val root = inflater.inflate(R.layout.layout_picklist_dialog, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return LayoutPicklistDialogBinding(
                root, root.findViewById(R.id.picklist_title), root.findViewById(R.id.picklist_list), root.findViewById(R.id.picklist_done)
            )
        }
    }
}
