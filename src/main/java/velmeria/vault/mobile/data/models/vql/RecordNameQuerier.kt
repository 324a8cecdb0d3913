package velmeria.vault.mobile.data.models.vql

import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.util.KeyLabel
import java.util.concurrent.ConcurrentHashMap

/** Looks up the display names of records of [objectName] (users: "user") in a vault. */
class RecordNameQuerier(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String, private val objectName: String) {
    /** The names found so far, by record id. */
    val names: MutableMap<String, String> = ConcurrentHashMap()

    /** The names of [ids] the server knows, in the order of [ids]; a failed lookup leaves the known ones. */
    suspend fun queryNames(ids: List<String>): List<KeyLabel<String>> {
        call { remote.recordNames(sessionId(), vaultId, objectName, ids.joinToString(",")) }.getOrNull()?.let(names::putAll)
        return ids.mapNotNull { id -> names[id]?.let { KeyLabel(id, it) } }
    }

    /** All the object's records, by name; their names join the known ones. */
    suspend fun records() = call { remote.records(sessionId(), vaultId, objectName) }.map { found ->
        names.putAll(found)
        found.map { (id, name) -> KeyLabel(id, name) }
    }
}

class RecordNameQuerierFactory(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    fun create(objectName: String) = RecordNameQuerier(remote, vaultId, sessionId, objectName)
}
