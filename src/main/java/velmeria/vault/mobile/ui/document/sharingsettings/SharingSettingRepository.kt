package velmeria.vault.mobile.ui.document.sharingsettings

import remote.RemoteService
import remote.call
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.ParticipantRow

/** A vault's sharing settings on the server: a document's settings and roles, the users and groups to share with. */
class SharingSettingRepository(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    suspend fun sharingSettings(documentId: Long) = call { remote.sharingSettings(sessionId(), vaultId, documentId) }

    suspend fun roles(documentId: Long) = call { remote.sharingRoles(sessionId(), vaultId, documentId) }

    suspend fun participants(query: String) = call { remote.sharingParticipants(sessionId(), vaultId, query) }

    /** Gives [participant] the roles [roleIds] on the document; the answer is the document's settings after it. */
    suspend fun addAssignment(documentId: Long, roleIds: List<Long>, participant: ParticipantRow) = call {
        remote.addSharingSetting(sessionId(), vaultId, documentId, RemoteService.AssignmentRequest(roleIds, participant.id, participant.sharingSettingItemType))
    }
}
