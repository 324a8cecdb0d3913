package velmeria.vault.mobile.ui.document.sharingsettings.list

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlinx.serialization.Serializable
import velmeria.vault.mobile.coredataapi.document.sharing.SharingSettingParticipantType

/** A document's sharing setting: a role given to a user or a group. */
@Serializable
data class SharingSettingListItem(
    val sharingSettingId: Long,
    val sharingSettingParticipantType: SharingSettingParticipantType,
    val participantLabel: String,
    val roleLabel: String,
)

/** The list's order, sorted on the device: by participant (name) or by role. */
enum class SharingSettingListSortingStrategy(val comparator: Comparator<SharingSettingListItem>) {
    NameAsc(compareBy(String.CASE_INSENSITIVE_ORDER) { it.participantLabel }),
    NameDesc(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.participantLabel }),
    RoleAsc(compareBy(String.CASE_INSENSITIVE_ORDER) { it.roleLabel }),
    RoleDesc(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.roleLabel }),
}

/** The graph's argument: the document whose settings the screens show. */
data class SharingSettingListFragmentArgs(val documentId: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SharingSettingListFragmentArgs(bundle.getLong("documentId"))
    }
}
