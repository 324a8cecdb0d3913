/*
 * Builds the view binding for the add-assignment layout from its inflated root view by looking up
 * the four required child views one after another. The first view that is not found stops the
 * chain, and a NullPointerException is thrown naming that view's resource. Because the object is a
 * function from View to binding, the fragment passes it straight to viewBinding.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.addassignment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.databinding.LayoutSharingSettingAddAssignemntFragmentBinding
import velmeria.vault.mobile.ui.view.ProgressButton

internal object BindingFactory : (View) -> LayoutSharingSettingAddAssignemntFragmentBinding {
    override fun invoke(view: View): LayoutSharingSettingAddAssignemntFragmentBinding {
        // id of the view that is checked, reported when it is missing
        var id = R.id.add_assignment
        // The nullable cast lets a missing view fall through to the exception; a view of another
        // type would throw ClassCastException here instead.
        val addAssignment = ViewBindings.findChildViewById<View>(view, R.id.add_assignment) as ProgressButton?
        if (addAssignment != null) {
            id = R.id.divider
            val divider = ViewBindings.findChildViewById<View>(view, R.id.divider)
            if (divider != null) {
                id = R.id.select_participant
                val selectParticipant = ViewBindings.findChildViewById<View>(view, R.id.select_participant) as TextView?
                if (selectParticipant != null) {
                    id = R.id.select_role
                    val selectRole = ViewBindings.findChildViewById<View>(view, R.id.select_role) as TextView?
                    if (selectRole != null) {
                        return LayoutSharingSettingAddAssignemntFragmentBinding(
                            view as ConstraintLayout,
                            addAssignment,
                            divider,
                            selectParticipant,
                            selectRole
                        )
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
