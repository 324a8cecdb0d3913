package velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import kotlinx.serialization.Serializable
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.ui.view.LoadingFrameLayout

enum class SharingSettingItemType { USER, USER_GROUP }

/** A user or a group that the server found for a search. */
@Serializable
data class ParticipantRow(val id: Long, val name: String, val sharingSettingItemType: SharingSettingItemType)

enum class EmptyState { NO_ERROR, NOTHING_SEARCHED, NOTHING_FOUND, CONNECTION_ERROR }

/** The participant search: the rows found, or why there are none. */
data class SelectParticipantUiState(val emptyState: EmptyState, val participantEntityRows: List<ParticipantRow>)

/** A row of the participant list. */
abstract class SharingSettingItem(val row: ParticipantRow) {
    val name get() = row.name

    class User(row: ParticipantRow) : SharingSettingItem(row)
    class UserGroup(row: ParticipantRow) : SharingSettingItem(row)
}

/** The found users and groups, a row each with its type's icon; a tap goes to [onClickItem]. */
class SharingSettingParticipantAdapter(private val onClickItem: (SharingSettingItem) -> Unit) :
    RecyclerView.Adapter<SharingSettingParticipantAdapter.ViewHolder>() {
    private var items = emptyList<SharingSettingItem>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<SharingSettingItem>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_sharing_setting_participant_item, parent, false) as TextView)
            .apply { onRowClick { onClickItem(items[it]) } }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        val icon = if (item is SharingSettingItem.User) R.drawable.ic_sharing_setting_user else R.drawable.ic_sharing_setting_group
        holder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}

// The participant screen's states on its loading frame: the list, or a message in its place.
internal fun LoadingFrameLayout.show() = showMessage(null)
internal fun LoadingFrameLayout.showNothingSearched() = showMessage(R.string.sharing_participant_nothing_searched)
internal fun LoadingFrameLayout.showNothingFound() = showMessage(R.string.sharing_participant_nothing_found)
internal fun LoadingFrameLayout.showConnectionError() = showMessage(R.string.sharing_participant_connection_error)

private fun LoadingFrameLayout.showMessage(@StringRes text: Int?) {
    findViewById<RecyclerView>(R.id.participant_list).isVisible = text == null
    findViewById<TextView>(R.id.participant_empty).apply {
        isVisible = text != null
        if (text != null) setText(text)
    }
}
