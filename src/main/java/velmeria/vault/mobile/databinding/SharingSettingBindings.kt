/*
 * Holds ViewBindings for the sharing-settings screens, each wrapping a root view and the children
 * its screen uses. The list, participant and role screens are bound from an inflated view with
 * bind. The role row is inflated with inflate. The list item and add-assignment bindings have no
 * factory, so whoever builds them passes views it has already found. Where a layout is a single
 * view, as with the setting list and the participant screen's loading frame, that one view is both
 * the root and the named child.
 */
package velmeria.vault.mobile.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.LoadingFrameLayout
import velmeria.vault.mobile.ui.view.ProgressButton

// The sharing-settings screens' bindings (layouts layout_sharing_setting_*), written by hand.

class LayoutSharingSettingListFragmentBinding(private val rootView: RecyclerView, val sharingSettingList: RecyclerView) : ViewBinding {
    /**
     * getRoot returns the same RecyclerView that sharingSettingList holds.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * The layout's root must be the RecyclerView itself. It is passed twice, and a root of any
         * other type throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = (view as RecyclerView).let { LayoutSharingSettingListFragmentBinding(it, it) }
    }
}

/** A sharing setting's row (layout_sharing_setting_list_item). */
class LayoutSharingSettingListItemBinding(
    private val rootView: ConstraintLayout,
    val icType: ImageView,
    val name: TextView,
    val role: TextView,
) : ViewBinding {
    /**
     * There is no bind or inflate for the setting row, so the row's icon, name and role views must
     * be found by the caller and passed in.
     */
    override fun getRoot() = rootView
}

/**
 * This binding has no factory: the add-assignment button, the divider and both selector texts must
 * be looked up by the caller before construction.
 */
class LayoutSharingSettingAddAssignemntFragmentBinding(
    private val rootView: ConstraintLayout,
    val addAssignment: ProgressButton,
    val divider: View,
    val selectParticipant: TextView,
    val selectRole: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/**
 * The root LoadingFrameLayout is also exposed as loadingFrameLayout, so driving the loading state
 * acts on the screen root itself.
 */
class LayoutSharingSettingSelectParticipantFragmentBinding(
    private val rootView: LoadingFrameLayout,
    val loadingFrameLayout: LoadingFrameLayout,
    val participantList: RecyclerView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Only participant_list is looked up; the cast applies to the root alone.
         */
        @JvmStatic
        fun bind(view: View) = (view as LoadingFrameLayout).let {
            LayoutSharingSettingSelectParticipantFragmentBinding(it, it, it.findViewById(R.id.participant_list))
        }
    }
}

/**
 * There is no cast, so this root may be of any View type. role_list and nothing_found must still
 * exist with the declared types.
 */
class LayoutSharingSettingSelectRoleFragmentBinding(private val rootView: View, val roleList: RecyclerView, val nothingFound: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutSharingSettingSelectRoleFragmentBinding(view, view.findViewById(R.id.role_list), view.findViewById(R.id.nothing_found))
    }
}

class LayoutSharingSettingSelectRoleItemBinding(private val rootView: View, val select: CheckBox, val role: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates the role row into parent, attached only when attachToParent is true, and binds
         * the select checkbox and the role text from the view that the inflater returns.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflate(R.layout.layout_sharing_setting_select_role_item, parent, attachToParent).let {
                LayoutSharingSettingSelectRoleItemBinding(it, it.findViewById(R.id.select), it.findViewById(R.id.role))
            }
    }
}
