/*
 * Shows sharing settings as rows, each with a participant type icon, a participant label and a
 * role label. ListAdapter diffs every submitted list with the callback below. onCreateViewHolder
 * binds the row layout by hand, and onBindViewHolder fills that binding from the item at the given
 * position.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.document.sharing.SharingSettingParticipantType
import velmeria.vault.mobile.databinding.LayoutSharingSettingListItemBinding

class SharingSettingListAdapter : ListAdapter<SharingSettingListItem, SharingSettingListAdapter.ItemViewHolder>(diffCallback) {

    companion object {
        /**
         * Rows count as the same item when their sharingSettingId matches, so a changed label on
         * the same setting is redrawn in place. Contents are compared with equals to decide
         * whether the row needs rebinding.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<SharingSettingListItem>() {
            override fun areItemsTheSame(oldItem: SharingSettingListItem, newItem: SharingSettingListItem) = oldItem.sharingSettingId == newItem.sharingSettingId
            override fun areContentsTheSame(oldItem: SharingSettingListItem, newItem: SharingSettingListItem) = oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position).apply {
            // The when has no else branch, so every participant type must map to an icon here;
            // group and user each get their own drawable.
            val imageId = when (sharingSettingParticipantType) {
                SharingSettingParticipantType.group -> R.drawable.ic_sharing_setting_group
                SharingSettingParticipantType.user -> R.drawable.ic_sharing_setting_user
            }

            holder.binding.apply {
                icType.setImageResource(imageId)
                name.text = participantLabel
                role.text = roleLabel
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_sharing_setting_list_item, parent, false)
        // Tracks the view that could not be found, for the error message
        var missingId = R.id.ic_type
        val icType = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_type)
        // missingId is advanced just before each lookup, so a failed lookup still names that view.
        // For example, if ic_type and name are found but role is not, the exception names role.
        if (icType != null) {
            missingId = R.id.name
            val name = ViewBindings.findChildViewById<TextView>(view, R.id.name)
            if (name != null) {
                missingId = R.id.role
                val role = ViewBindings.findChildViewById<TextView>(view, R.id.role)
                if (role != null) {
                    return ItemViewHolder(LayoutSharingSettingListItemBinding(view as ConstraintLayout, icType, name, role))
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    class ItemViewHolder(val binding: LayoutSharingSettingListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
