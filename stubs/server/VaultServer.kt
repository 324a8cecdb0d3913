// A stand-in for the document-vault server, which can't be had here: a small in-memory HTTP server
// (JDK com.sun.net.httpserver) answering the app's auth/session, push-setting, notification, library, document (and upload),
// sharing-settings, object-record, dashboard, workflow-task (list, detail, accept, undo, complete), e-signature (tokens, SAML
// tokens and a stand-in sign-in page that signs the token's user in) and share-to-vault (share actions, shared files) endpoints, seeded from
// stubs/server/seed.json; a vault's "access" there is the reason it refuses the app (403 {"message","reason"}).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLDecoder
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64

@Serializable private data class SeedUser(val userId: Long, val username: String, val password: String, val vaults: List<Int>, val name: String = username, val readOnly: Boolean = false)
/** A vault; its users sign with a password ("basic") or on its sign-in page ("sso"), with the device's biometrics when [biometric]. */
@Serializable private data class SeedVault(val id: Int, val name: String, val domain: String, val access: String? = null, val eSignature: String = "basic", val biometric: Boolean = false)
/** A verdict of a task type: its reasons (key to label), its comments (by key), and whether it needs an e-signature. */
@Serializable private data class SeedVerdict(val key: String, val label: String, val eSignature: Boolean = false, val reasons: Map<String, String> = emptyMap(), val comments: Map<String, SeedComment> = emptyMap())
@Serializable private data class SeedComment(val isRequired: Boolean = false, val label: String)
@Serializable private data class Completion(val verdict: String, val values: Map<String, String> = emptyMap(), val documents: List<String> = emptyList(), val eSignatureToken: String? = null)
@Serializable private data class ESignatureRequest(val username: String? = null, val password: String? = null, val recordId: String? = null, val method: String? = null)
/** A SAML token of [user] in [vaultId]; the sign-in page sets [eSignatureToken]. */
private data class SamlToken(val user: SeedUser, val vaultId: Int, var eSignatureToken: String? = null)
/** A notification of [userId]'s; [item] is its push (mobile notifications have one), [info] what the push points to. */
@Serializable private data class SeedNotification(
    val id: Long, val vaultId: Int, val userId: Long, val item: String? = null, val title: String = "", val message: String = "", val date: String = "",
    val url: String? = null, val inBrowser: Boolean = false, val info: PushInfo? = null,
)
@Serializable private data class PushInfo(val type: String, val taskId: String? = null, val documentVersionId: String? = null)
@Serializable private data class ReadRequest(val scope: String? = null, val ids: List<Long>? = null)
@Serializable private data class SeedVersion(val major: Int, val minor: Int, val status: String, val creator: Long, val created: String, val sections: List<String>)
@Serializable private data class SeedDocument(
    val id: Long, val vaultId: Int, val name: String, val mime: String? = null, val binder: Boolean = false, val versions: List<SeedVersion>,
    val owner: Long = 0, val favoriteOf: List<Long> = emptyList(), val viewedBy: List<Long> = emptyList(), val certifiedCopy: Boolean = false,
)
@Serializable private data class SeedRole(val id: Long, val name: String)
@Serializable private data class SeedGroup(val id: Long, val name: String, val vaults: List<Int>)
@Serializable private data class SeedSharing(val id: Long, val documentId: Long, val participantType: String, val participantId: Long, val roleId: Long)
/** A workflow task: [assignee]'s ([status] "assigned" or "in_progress"), or while it has none, available to its [candidates]. */
@Serializable private data class SeedTask(
    val id: String, val vaultId: Int, val type: String, val title: String, val details: String? = null, val dueDate: String? = null,
    val assigned: String, val assignee: Long? = null, val status: String = "assigned", val candidates: List<Long> = emptyList(),
    val url: String? = null, val items: List<String> = emptyList(),
)
/** A share action of the [vaults]: a file shared with it becomes a document in [status]. */
@Serializable private data class SeedShareAction(val id: String, val label: String, val description: String, val status: String, val vaults: List<Int>)
@Serializable private data class Seed(
    val users: List<SeedUser>, val vaults: List<SeedVault>, val notifications: List<SeedNotification> = emptyList(), val documents: MutableList<SeedDocument> = mutableListOf(),
    val shareActions: List<SeedShareAction> = emptyList(),
    val dashboards: List<SeedDashboard> = emptyList(), val objects: Map<String, Map<String, String>> = emptyMap(), val roles: List<SeedRole> = emptyList(), val groups: List<SeedGroup> = emptyList(), val sharingSettings: List<SeedSharing> = emptyList(),
    val tasks: List<SeedTask> = emptyList(), val verdicts: Map<String, List<SeedVerdict>> = emptyMap(),
)
@Serializable private data class Labeled(val id: String = "", val key: String = "", val label: String)
@Serializable private data class SeedFilter(
    val field: Labeled, val operator: Labeled, val optional: Boolean = false, val on: Boolean = true,
    val inputType: String, val selectType: String? = null, val values: List<String> = emptyList(),
)
@Serializable private data class SeedDashboard(
    val id: String, val vaultId: Int, val name: String, val owner: Long, val favoriteOf: List<Long> = emptyList(),
    val viewedBy: List<Long> = emptyList(), val filters: List<SeedFilter> = emptyList(),
)
@Serializable private data class AppliedFilter(val field: String, val operator: String, val values: List<String>?)
@Serializable private data class AssignmentRequest(val roleIds: List<Long>, val participantId: Long, val participantType: String)
@Serializable private data class Vault(val id: Int, val name: String, val domain: String, val url: String, val sessionId: String, val key: String)
@Serializable private data class VaultSession(val vault: Vault, val vaults: List<Vault>)
@Serializable private data class UserInfo(val userId: Long, val username: String)
@Serializable private data class LoginRequest(val username: String, val password: String, val vaultId: Int? = null)
@Serializable private data class SessionRequest(val username: String, val url: String, val key: String, val vaultId: Int)
@Serializable private data class PushRequest(val vaultId: Int, val enabled: Boolean)
@Serializable private data class VersionId(val documentId: Long, val major: Int, val minor: Int)
@Serializable private data class Label(val label: String)
@Serializable private data class VersionItem(val versionId: VersionId, val status: Label, val creatorId: String, val creationDate: String)
@Serializable private data class DocumentVersion(val name: String, val mimeType: String?, val isBinder: Boolean, val version: VersionItem, val sections: List<String>, val versions: List<VersionItem>, val certifiedCopy: Boolean)

private class HttpError(val code: Int, message: String, val reason: String? = null) : Exception(message)

private const val NO_ACCESS = "You do not have access to this vault."
private const val EXPIRED = "Session expired."

class VaultServer(seedFile: File = File("stubs/server/seed.json")) {
    private val json = Json { ignoreUnknownKeys = true }
    private val seed = json.decodeFromString(Seed.serializer(), seedFile.readText())
    private val sessions = HashMap<String, Pair<SeedUser, Int>>() // sessionId -> (user, vaultId)
    private val keys = HashMap<Pair<Long, Int>, String>() // (userId, vaultId) -> last issued key
    private val pushOn = HashMap<Pair<Long, Int>, Boolean>() // (userId, vaultId) -> push setting; on if absent
    private val sharing = seed.sharingSettings.toMutableList()
    private val applied = HashMap<Pair<Long, String>, List<SeedFilter>>() // (userId, dashboardId) -> filters with the user's values
    private val tasks = seed.tasks.toMutableList()
    private val read = HashSet<Long>() // notification ids read
    private val viewed = HashSet<Pair<Long, String>>() // (notification id, scope) seen in that scope's list
    private val eSignatures = HashMap<String, Pair<Long, Int>>() // e-signature token -> (userId, vaultId), until a completion uses it
    private val samlTokens = HashMap<String, SamlToken>()
    private val random = SecureRandom()
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    private val routes: List<Triple<String, Regex, (HttpExchange, MatchResult) -> String>> = listOf(
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/documents/(\\d{1,18})/versions/(\\d{1,9})/(\\d{1,9})"), ::documentVersion),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/objects/(\\w{1,40})/names"), ::recordNames),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/objects/(\\w{1,40})/records"), ::records),
        Triple("POST", Regex("/api/auth/login"), ::login),
        Triple("POST", Regex("/api/auth/session"), ::session),
        Triple("GET", Regex("/api/user"), ::user),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/session-status"), ::status),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/notifications/(\\d{1,18})"), ::notification),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/notifications"), ::notifications),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/notifications/read"), ::notificationsRead),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/notifications/(viewed|unread/clear)"), ::notificationsViewed),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/notifications/push/(\\d{1,18})"), ::pushInfo),
        Triple("GET", Regex("/api/push"), ::push),
        Triple("POST", Regex("/api/push"), ::push),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/documents"), ::library),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/documents"), ::upload),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/permissions/(\\w+)"), ::permission),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/documents/(\\d{1,18})/sharing-settings"), ::sharingSettings),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/documents/(\\d{1,18})/sharing-settings"), ::sharingSettings),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/documents/(\\d{1,18})/roles"), ::roles),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/participants"), ::participants),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/tasks"), ::tasks),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/tasks/(\\w{1,40})"), ::task),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/tasks/(\\w{1,40})/actions"), ::taskActions),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/tasks/(\\w{1,40})/actions/complete"), ::completeDetail),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/tasks/(\\w{1,40})/actions/(accept|undo)"), ::taskAction),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/tasks/(\\w{1,40})/complete"), ::completeTask),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/documents/items"), ::documentItems),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/esignature/tokens"), ::eSignatureToken),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/esignature/saml"), ::samlToken),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/esignature/saml/([\\w-]{1,60})"), ::samlTokenState),
        Triple("POST", Regex("/saml/sign-in"), ::samlSignIn),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/share-actions"), ::shareActions),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/share-actions/(\\w{1,40})/files"), ::sharedFile),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/dashboards"), ::dashboards),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/dashboards/([\\w-]{1,40})/filters"), ::dashboardFilters),
        Triple("POST", Regex("/api/vaults/(\\d{1,9})/dashboards/([\\w-]{1,40})/filters"), ::dashboardFilters),
        Triple("GET", Regex("/api/vaults/(\\d{1,9})/dashboards/([\\w-]{1,40})/options"), ::dashboardOptions),
    )

    fun start(port: Int = 0): VaultServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Drops the user's live sessions and keys, so whatever the app stored is refused. */
    fun revokeSessions(username: String) {
        synchronized(this) {
            val user = find(username)
            sessions.values.removeIf { it.first == user }
            keys.keys.removeIf { it.first == user?.userId }
        }
    }

    /** Adds a task, given as a seed task's JSON, as the vault's workflows would. */
    fun addTask(task: String) {
        synchronized(this) { tasks += json.decodeFromString(SeedTask.serializer(), task) }
    }

    /** Removes a task, as the vault's workflows would when it is cancelled. */
    fun removeTask(id: String) {
        synchronized(this) { tasks.removeIf { it.id == id } }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val (code, text) = synchronized(this) {
                try {
                    val path = ex.requestURI.path
                    val route = routes.firstOrNull { it.first == ex.requestMethod && it.second.matches(path) }
                        ?: throw HttpError(404, "Not found.")
                    200 to route.third(ex, route.second.matchEntire(path)!!)
                } catch (e: HttpError) {
                    e.code to message(e.message!!, e.reason)
                } catch (e: IllegalArgumentException) { // malformed JSON body or field
                    400 to message("Bad request.")
                }
            }
            val bytes = text.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    /** A version of a document of a vault of the user's: its fields, its sections and the document's versions, newest first. */
    private fun documentVersion(ex: HttpExchange, m: MatchResult): String {
        val (vaultId, documentId, major, minor) = m.destructured
        if (vaultId.toInt() !in live(ex).first.vaults) throw HttpError(403, NO_ACCESS)
        val doc = seed.documents.firstOrNull { it.id == documentId.toLong() && it.vaultId == vaultId.toInt() } ?: throw HttpError(404, "Not found.")
        val version = doc.versions.firstOrNull { it.major == major.toInt() && it.minor == minor.toInt() } ?: throw HttpError(404, "Not found.")
        fun item(v: SeedVersion) = VersionItem(VersionId(doc.id, v.major, v.minor), Label(v.status), "${v.creator}", v.created)
        return json.encodeToString(DocumentVersion.serializer(),
            DocumentVersion(doc.name, doc.mime, doc.binder, item(version), version.sections, doc.versions.reversed().map(::item), doc.certifiedCopy))
    }

    /** The display names of the records ?ids=a,b of an object (the users, or a seeded object), by id. */
    private fun recordNames(ex: HttpExchange, m: MatchResult): String {
        val ids = ex.requestURI.query.orEmpty().substringAfter("ids=").split(',')
        return JsonObject(objectRecords(ex, m).filterKeys { it in ids }.mapValues { JsonPrimitive(it.value) }).toString()
    }

    /** All the records of an object, their names by id, in name order. */
    private fun records(ex: HttpExchange, m: MatchResult) =
        JsonObject(objectRecords(ex, m).entries.sortedBy { it.value }.associate { it.key to JsonPrimitive(it.value) }).toString()

    private fun objectRecords(ex: HttpExchange, m: MatchResult): Map<String, String> {
        if (m.groupValues[1].toInt() !in live(ex).first.vaults) throw HttpError(403, NO_ACCESS)
        return if (m.groupValues[2] == "user") seed.users.associate { "${it.userId}" to it.name }
        else seed.objects[m.groupValues[2]] ?: throw HttpError(404, "Not found.")
    }

    private fun login(ex: HttpExchange, m: MatchResult): String {
        val req = body(ex, LoginRequest.serializer())
        val user = find(req.username)?.takeIf { it.password == req.password }
            ?: throw HttpError(401, "Incorrect username or password.")
        return open(ex, user, req.vaultId ?: user.vaults.firstOrNull() ?: throw HttpError(403, NO_ACCESS), newKey = true)
    }

    private fun session(ex: HttpExchange, m: MatchResult): String {
        val req = body(ex, SessionRequest.serializer())
        val user = find(req.username)
        if (user == null || (keys[user.userId to req.vaultId] != req.key && sessions[req.url]?.first != user)) {
            throw HttpError(401, EXPIRED)
        }
        return open(ex, user, req.vaultId, newKey = false)
    }

    private fun user(ex: HttpExchange, m: MatchResult): String {
        val (user, vaultId) = live(ex)
        val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        if (query["vaultId"]?.toIntOrNull() != vaultId) throw HttpError(401, EXPIRED)
        return json.encodeToString(UserInfo.serializer(), UserInfo(user.userId, user.username))
    }

    /** A push notification's item, for the user it was sent to, in a vault of the user's. */
    private fun notification(ex: HttpExchange, m: MatchResult): String {
        val user = live(ex).first
        val vaultId = m.groupValues[1].toInt()
        if (vaultId !in user.vaults) throw HttpError(403, NO_ACCESS)
        val found = seed.notifications.firstOrNull { it.id == m.groupValues[2].toLong() && it.vaultId == vaultId && it.userId == user.userId }
            ?: throw HttpError(404, "Not found.")
        return """{"id":"${found.item}"}"""
    }

    /** The user's notifications of the vault in ?scope= (Mobile: those with a push), and how many are unread and not yet viewed there. */
    private fun notifications(ex: HttpExchange, m: MatchResult): String {
        val scope = query(ex)["scope"].orEmpty()
        val mine = inScope(ex, m, scope)
        return buildJsonObject {
            put("items", JsonArray(mine.map {
                buildJsonObject {
                    put("id", it.id); put("pushId", it.item?.toLong()); put("isRead", it.id in read); put("openInBrowser", it.inBrowser)
                    put("title", it.title); put("message", it.message); put("date", it.date); put("url", it.url)
                }
            }))
            put("unseen", mine.count { it.id !in read && (it.id to scope) !in viewed })
        }.toString()
    }

    /** Marks read the user's notifications of a scope ({"scope"}), or those of {"ids"}. */
    private fun notificationsRead(ex: HttpExchange, m: MatchResult): String {
        val req = body(ex, ReadRequest.serializer())
        read += inScope(ex, m, req.scope ?: "All").map { it.id }.filter { req.scope != null || it in req.ids.orEmpty() }
        return "{}"
    }

    /** The scope's list was viewed: its notifications no longer count as unseen there. */
    private fun notificationsViewed(ex: HttpExchange, m: MatchResult): String {
        val scope = query(ex)["scope"].orEmpty()
        viewed += inScope(ex, m, scope).map { it.id to scope }
        return "{}"
    }

    /** What the push of a notification of the user's points to. */
    private fun pushInfo(ex: HttpExchange, m: MatchResult): String {
        val found = inScope(ex, m, "Mobile").firstOrNull { it.item == m.groupValues[2] }?.info ?: throw HttpError(404, "Not found.")
        return json.encodeToString(PushInfo.serializer(), found)
    }

    private fun inScope(ex: HttpExchange, m: MatchResult, scope: String) = member(ex, m).let { user ->
        seed.notifications.filter { it.vaultId == m.groupValues[1].toInt() && it.userId == user.userId && (scope != "Mobile" || it.item != null) }
    }

    private fun status(ex: HttpExchange, m: MatchResult): String {
        if (m.groupValues[1].toInt() !in live(ex).first.vaults) throw HttpError(403, NO_ACCESS)
        return """{"status":1}"""
    }

    /** The push setting of each vault of the session's user, after the change a POST {"vaultId","enabled"} asks for. */
    private fun push(ex: HttpExchange, m: MatchResult): String {
        val user = live(ex).first
        if (ex.requestMethod == "POST") body(ex, PushRequest.serializer()).let {
            if (it.vaultId !in user.vaults) throw HttpError(403, NO_ACCESS)
            pushOn[user.userId to it.vaultId] = it.enabled
        }
        return JsonObject(user.vaults.associate { "$it" to JsonPrimitive(pushOn[user.userId to it] ?: true) }).toString()
    }

    /** Issues a new session id for (user, vaultId), and a new key on a sign-in (else the pair keeps its key), and answers the VaultSession. */
    private fun open(ex: HttpExchange, user: SeedUser, vaultId: Int, newKey: Boolean): String {
        val mine = seed.vaults.filter { it.id in user.vaults }
        val target = mine.firstOrNull { it.id == vaultId } ?: throw HttpError(403, NO_ACCESS)
        target.access?.let { throw HttpError(403, NO_ACCESS, it) }
        val sessionId = token(24).also { sessions[it] = user to vaultId }
        val key = keys[user.userId to vaultId]?.takeUnless { newKey } ?: token(32).also { keys[user.userId to vaultId] = it }
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        fun vault(v: SeedVault, s: String = "", k: String = "") = Vault(v.id, v.name, v.domain, "$base/vaults/${v.id}", s, k)
        return json.encodeToString(VaultSession.serializer(), VaultSession(vault(target, sessionId, key), mine.map { vault(it) }))
    }

    /** A page of a library view of the vault: its documents, searched by name, in a view, sorted. */
    private fun library(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val q = query(ex)
        val found = seed.documents.filter { it.vaultId == m.groupValues[1].toInt() }
            .filter { doc -> q["q"]?.let { doc.name.contains(it, ignoreCase = true) } ?: true }
            .filter {
                when (q["view"]) {
                    "RECENT" -> user.userId in it.viewedBy
                    "MY" -> it.owner == user.userId
                    "FAVORITES" -> user.userId in it.favoriteOf
                    else -> true
                }
            }
            .let { docs ->
                when (q["sort"]) {
                    "NAME_DESC" -> docs.sortedByDescending { it.name }
                    "NEWEST_FIRST" -> docs.sortedByDescending { it.versions.last().created }
                    else -> docs.sortedBy { it.name }
                }
            }
        val page = q["page"]?.toInt() ?: 0
        val size = q["size"]?.toInt() ?: 20
        val items = found.drop(page * size).take(size).map(::row)
        val next = if ((page + 1) * size < found.size) page + 1 else null
        return buildJsonObject { put("items", JsonArray(items)); put("next", next) }.toString()
    }

    /** A document's row: its latest version, name, MIME type, whether a binder, whether a certified copy. */
    private fun row(doc: SeedDocument) = doc.versions.last().let { v ->
        buildJsonObject {
            put("versionId", "${doc.id}_${v.major}_${v.minor}")
            put("name", doc.name)
            put("mimeType", doc.mime)
            put("binder", doc.binder)
            put("certifiedCopy", doc.certifiedCopy)
        }
    }

    /** A new draft document of the vault named ?name=, its file the body (a certified copy when ?certifiedCopy=true), for members who may create documents. */
    private fun upload(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        if (user.readOnly) throw HttpError(403, "You may not create documents in this vault.")
        val q = query(ex)
        val name = q["name"]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "A document needs a name.")
        if (ex.requestBody.readBytes().isEmpty()) throw HttpError(400, "The file is empty.")
        return newDocument(ex, m.groupValues[1].toInt(), name, user, "Draft", q["certifiedCopy"] == "true")
    }

    /** A new document of the vault, its first version 0.1 in [status] by [user], the request's content type its MIME type; the answer is its row. */
    private fun newDocument(ex: HttpExchange, vaultId: Int, name: String, user: SeedUser, status: String, certifiedCopy: Boolean = false): String {
        val doc = SeedDocument(seed.documents.maxOf { it.id } + 1, vaultId, name, ex.requestHeaders.getFirst("Content-Type")?.substringBefore(';'),
            versions = listOf(SeedVersion(0, 1, status, user.userId, LocalDate.now().toString(), emptyList())), owner = user.userId, certifiedCopy = certifiedCopy)
        seed.documents += doc
        return row(doc).toString()
    }

    /** Members may create documents, but for users who are read-only. */
    private fun permission(ex: HttpExchange, m: MatchResult) =
        """{"granted":${m.groupValues[2] == "create_document" && !member(ex, m).readOnly}}"""

    /** A document's sharing settings, after the assignment that a POST {"roleIds","participantId","participantType"} adds. */
    private fun sharingSettings(ex: HttpExchange, m: MatchResult): String {
        val doc = document(ex, m)
        fun name(type: String, id: Long) = participantName(type, id, doc.vaultId)
        if (ex.requestMethod == "POST") body(ex, AssignmentRequest.serializer()).let { req ->
            val type = if (req.participantType == "USER") "user" else "group"
            val name = name(type, req.participantId) ?: throw HttpError(404, "No such user or group.")
            val roles = req.roleIds.map { id -> seed.roles.firstOrNull { it.id == id } ?: throw HttpError(404, "No such role.") }
            roles.firstOrNull { role -> sharing.any { it.documentId == doc.id && it.participantType == type && it.participantId == req.participantId && it.roleId == role.id } }
                ?.let { throw HttpError(409, "$name already has the role ${it.name} on this document.") }
            roles.forEach { sharing += SeedSharing(sharing.maxOf { it.id } + 1, doc.id, type, req.participantId, it.id) }
        }
        return JsonArray(sharing.filter { it.documentId == doc.id }.map {
            buildJsonObject {
                put("sharingSettingId", it.id)
                put("sharingSettingParticipantType", it.participantType)
                put("participantLabel", name(it.participantType, it.participantId))
                put("roleLabel", seed.roles.first { role -> role.id == it.roleId }.name)
            }
        }).toString()
    }

    private fun roles(ex: HttpExchange, m: MatchResult) =
        document(ex, m).let { JsonArray(seed.roles.map { buildJsonObject { put("id", it.id); put("name", it.name) } }).toString() }

    /** The vault's users and groups whose names hold ?q=, by name. */
    private fun participants(ex: HttpExchange, m: MatchResult): String {
        val vaultId = member(ex, m).let { m.groupValues[1].toInt() }
        val found = seed.users.filter { vaultId in it.vaults }.map { Triple(it.userId, it.name, "USER") } +
            seed.groups.filter { vaultId in it.vaults }.map { Triple(it.id, it.name, "USER_GROUP") }
        return JsonArray(found.filter { it.second.contains(query(ex)["q"].orEmpty(), ignoreCase = true) }.sortedBy { it.second }.map { (id, name, type) ->
            buildJsonObject { put("id", id); put("name", name); put("sharingSettingItemType", type) }
        }).toString()
    }

    /** The vault's dashboards in a view (?view=), by name (?sort=ASC|DESC). */
    private fun dashboards(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val q = query(ex)
        val found = seed.dashboards.filter { it.vaultId == m.groupValues[1].toInt() }.filter {
            when (q["view"]) {
                "RECENT" -> user.userId in it.viewedBy
                "MY" -> it.owner == user.userId
                "FAVORITES" -> user.userId in it.favoriteOf
                else -> true
            }
        }.sortedBy { it.name }.let { if (q["sort"] == "DESC") it.reversed() else it }
        return JsonArray(found.map { buildJsonObject { put("id", it.id); put("name", it.name) } }).toString()
    }

    /** A dashboard's filters with the values the user applied, after the values that a POST [{"field","operator","values"}] applies (null values: off). */
    private fun dashboardFilters(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val dashboard = seed.dashboards.firstOrNull { it.id == m.groupValues[2] && it.vaultId == m.groupValues[1].toInt() } ?: throw HttpError(404, "Not found.")
        var filters = applied[user.userId to dashboard.id] ?: dashboard.filters
        if (ex.requestMethod == "POST") filters = body(ex, ListSerializer(AppliedFilter.serializer())).fold(filters) { all, value ->
            val filter = all.firstOrNull { it.field.id == value.field && it.operator.key == value.operator } ?: throw HttpError(404, "No such filter.")
            if (filter.inputType == "Number" && value.values.orEmpty().any { it.toBigDecimalOrNull() == null }) throw HttpError(400, "${filter.field.label} must be a number.")
            all.map { if (it === filter) it.copy(values = value.values.orEmpty(), on = value.values != null) else it }
        }.also { applied[user.userId to dashboard.id] = it }
        return JsonArray(filters.map { filter ->
            buildJsonObject {
                put("field", json.encodeToJsonElement(Labeled.serializer(), filter.field))
                put("operator", json.encodeToJsonElement(Labeled.serializer(), filter.operator))
                put("optional", filter.optional)
                put("on", filter.on)
                put("inputType", filter.inputType)
                put("selectType", filter.selectType)
                put("values", JsonArray(filter.values.map { value -> seed.users.firstOrNull { "${it.userId}" == value && filter.selectType != null }
                    ?.let { option("$value", it.name, it.username) } ?: option(value, value, null) }))
            }
        }).toString()
    }

    /** A user list filter's options: the vault's users and groups whose names hold ?q=. */
    private fun dashboardOptions(ex: HttpExchange, m: MatchResult): String {
        val vaultId = member(ex, m).let { m.groupValues[1].toInt() }
        val q = query(ex)
        if (q["selectType"]?.endsWith("_USER") != true) return "[]"
        val search = q["q"].orEmpty()
        val users = seed.users.filter { vaultId in it.vaults && (it.name.contains(search, true) || it.username.contains(search, true)) }.map { option("${it.userId}", it.name, it.username) }
        val groups = seed.groups.filter { vaultId in it.vaults && it.name.contains(search, true) }.map { option("${it.id}", it.name, null) }
        return JsonArray(users + groups).toString()
    }

    private fun option(key: String, label: String, username: String?) = buildJsonObject { put("key", key); put("label", label); put("username", username) }

    /** The user's tasks in the vault: assigned to the user, or available to the user. */
    private fun tasks(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val mine = tasks.filter { it.vaultId == m.groupValues[1].toInt() && (it.assignee == user.userId || it.assignee == null && user.userId in it.candidates) }
        return JsonArray(mine.map(::taskJson)).toString()
    }

    private fun taskJson(task: SeedTask) = buildJsonObject {
        put("id", task.id)
        put("type", task.type)
        put("title", task.title)
        put("details", task.details)
        put("dueDate", task.dueDate)
        put("assignedDate", task.assigned)
        put("status", if (task.assignee == null) "available" else task.status)
        put("url", task.url)
        put("items", JsonArray(task.items.map(::JsonPrimitive)))
    }

    /** A task of the user's (group 2) in the vault (group 1): assigned to the user, or available to the user. */
    private fun userTask(ex: HttpExchange, m: MatchResult): Pair<SeedUser, SeedTask> {
        val user = member(ex, m)
        val task = tasks.firstOrNull { it.id == m.groupValues[2] && it.vaultId == m.groupValues[1].toInt() && (it.assignee == user.userId || it.assignee == null && user.userId in it.candidates) }
            ?: throw HttpError(404, "This task is no longer available.")
        return user to task
    }

    private fun task(ex: HttpExchange, m: MatchResult) = taskJson(userTask(ex, m).second).toString()

    /** What the user may do: accept an available task; complete one assigned, and give it back when accepted from the available ones. */
    private fun actions(user: SeedUser, task: SeedTask) = when {
        task.assignee == null -> listOf("accept")
        user.userId in task.candidates -> listOf("undo", "complete")
        else -> listOf("complete")
    }

    private fun taskActions(ex: HttpExchange, m: MatchResult) =
        userTask(ex, m).let { (user, task) -> JsonArray(actions(user, task).map { buildJsonObject { put("name", it) } }).toString() }

    /** Completing: the task type's verdicts, and how the user signs in the vault. */
    private fun completeDetail(ex: HttpExchange, m: MatchResult): String {
        val (user, task) = userTask(ex, m)
        val vault = seed.vaults.first { it.id == task.vaultId }
        return buildJsonObject {
            put("verdicts", json.encodeToJsonElement(ListSerializer(SeedVerdict.serializer()), seed.verdicts[task.type].orEmpty()))
            put("signer", user.name)
            put("username", user.username)
            put("authentication", vault.eSignature)
            put("biometric", vault.biometric)
        }.toString()
    }

    private fun taskAction(ex: HttpExchange, m: MatchResult): String {
        val (user, task) = userTask(ex, m)
        val action = m.groupValues[3]
        if (action !in actions(user, task)) throw HttpError(409, "This task can no longer be changed that way.")
        tasks[tasks.indexOf(task)] = if (action == "accept") task.copy(assignee = user.userId, status = "assigned") else task.copy(assignee = null)
        return "{}"
    }

    /** Completes a task assigned to the user with a verdict of its type; its reason, required comments and e-signature must be given. */
    private fun completeTask(ex: HttpExchange, m: MatchResult): String {
        val (user, task) = userTask(ex, m)
        if (task.assignee != user.userId) throw HttpError(409, "Accept this task first.")
        val completion = body(ex, Completion.serializer())
        val verdict = seed.verdicts[task.type].orEmpty().firstOrNull { it.key == completion.verdict } ?: throw HttpError(422, "Choose a verdict.")
        if (verdict.reasons.isNotEmpty() && completion.values["reason"] !in verdict.reasons) throw HttpError(422, "Choose a reason.")
        verdict.comments.filter { it.value.isRequired && completion.values[it.key].isNullOrBlank() }.values.firstOrNull()
            ?.let { throw HttpError(422, "${it.label} is required.") }
        if (!task.items.containsAll(completion.documents) || task.items.isNotEmpty() && completion.documents.isEmpty()) throw HttpError(422, "The documents are not the task's.")
        if (verdict.eSignature && completion.eSignatureToken?.let(eSignatures::remove) != user.userId to task.vaultId) throw HttpError(422, "A valid e-signature is required.")
        tasks.remove(task)
        return "{}"
    }

    /** Each version ?ids=a,b of the vault's documents: its renditions (a binder's, or a document's). */
    private fun documentItems(ex: HttpExchange, m: MatchResult): String {
        member(ex, m)
        val ids = query(ex)["ids"].orEmpty().split(',').filter { it.isNotEmpty() }
        return JsonArray(ids.mapNotNull { id ->
            val (documentId, major, minor) = id.split('_').takeIf { it.size == 3 } ?: return@mapNotNull null
            val doc = seed.documents.firstOrNull { "${it.id}" == documentId && it.vaultId == m.groupValues[1].toInt() } ?: return@mapNotNull null
            buildJsonObject {
                put("id", buildJsonObject { put("documentId", doc.id); put("major", major.toInt()); put("minor", minor.toInt()) })
                put(if (doc.binder) "binders" else "documents", JsonArray(listOf(buildJsonObject { put("renditions", JsonArray(listOfNotNull(doc.mime).map(::JsonPrimitive))) })))
            }
        }).toString()
    }

    /** An e-signature token: for the session's user's password, or for a record the device verified the user for (?method). */
    private fun eSignatureToken(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val req = body(ex, ESignatureRequest.serializer())
        if (req.password != null && (!req.username.equals(user.username, ignoreCase = true) || req.password != user.password)) {
            throw HttpError(401, "Incorrect username or password.")
        }
        if (req.password == null && (req.method != "BIOMETRIC" || req.recordId == null)) throw HttpError(400, "Bad request.")
        val token = token(24).also { eSignatures[it] = user.userId to m.groupValues[1].toInt() }
        return buildJsonObject { put("token", token) }.toString()
    }

    /** A SAML token for the session's user, and the sign-in page that takes it. */
    private fun samlToken(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val token = token(24).also { samlTokens[it] = SamlToken(user, m.groupValues[1].toInt()) }
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        return buildJsonObject { put("token", token); put("url", "$base/saml/sign-in") }.toString()
    }

    private fun samlTokenState(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val saml = samlTokens[m.groupValues[2]]?.takeIf { it.user == user } ?: throw HttpError(404, "Not found.")
        return buildJsonObject { put("eSignatureToken", saml.eSignatureToken) }.toString()
    }

    /** The stand-in sign-in page: a form post (RelayState = the SAML token, UserName) signs the token's user in, who then holds an e-signature token. */
    private fun samlSignIn(ex: HttpExchange, m: MatchResult): String {
        val form = ex.requestBody.readBytes().decodeToString().split('&').associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val saml = samlTokens[form["RelayState"]]?.takeIf { it.user.username.equals(form["UserName"], ignoreCase = true) } ?: throw HttpError(401, "Sign-in failed.")
        saml.eSignatureToken = token(24).also { eSignatures[it] = saml.user.userId to saml.vaultId }
        return message("Signed in.")
    }

    private fun shareActions(ex: HttpExchange, m: MatchResult) = member(ex, m).let {
        JsonArray(seed.shareActions.filter { m.groupValues[1].toInt() in it.vaults }.map {
            buildJsonObject { put("id", it.id); put("label", it.label); put("description", it.description) }
        }).toString()
    }

    /** The body, a file named ?name=, becomes a document of the vault in its share action's status; refused when the action is not offered, the user is read-only, or the file is empty. */
    private fun sharedFile(ex: HttpExchange, m: MatchResult): String {
        val user = member(ex, m)
        val vaultId = m.groupValues[1].toInt()
        val action = seed.shareActions.firstOrNull { it.id == m.groupValues[2] && vaultId in it.vaults }
            ?: throw HttpError(403, "This action is not offered in this vault.")
        if (user.readOnly) throw HttpError(403, NO_ACCESS)
        val name = query(ex)["name"].orEmpty()
        val bytes = ex.requestBody.readBytes()
        if (name.isBlank() || bytes.isEmpty()) throw HttpError(422, "A document needs a name and content.")
        return newDocument(ex, vaultId, name, user, action.status)
    }

    private fun participantName(type: String, id: Long, vaultId: Int) =
        if (type == "user") seed.users.firstOrNull { it.userId == id && vaultId in it.vaults }?.name
        else seed.groups.firstOrNull { it.id == id && vaultId in it.vaults }?.name

    /** The document that groups 1 and 2 name, in a vault of the user's. */
    private fun document(ex: HttpExchange, m: MatchResult) = member(ex, m).let {
        seed.documents.firstOrNull { it.id == m.groupValues[2].toLong() && it.vaultId == m.groupValues[1].toInt() } ?: throw HttpError(404, "Not found.")
    }

    private fun member(ex: HttpExchange, m: MatchResult) =
        live(ex).first.also { if (m.groupValues[1].toInt() !in it.vaults) throw HttpError(403, NO_ACCESS) }

    private fun query(ex: HttpExchange) = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun live(ex: HttpExchange) =
        sessions[ex.requestHeaders.getFirst("X-Vault-Session")] ?: throw HttpError(401, EXPIRED)

    private fun find(username: String) = seed.users.firstOrNull { it.username.equals(username, ignoreCase = true) }

    private fun <T> body(ex: HttpExchange, serializer: KSerializer<T>) =
        json.decodeFromString(serializer, ex.requestBody.readBytes().decodeToString())

    private fun token(bytes: Int) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    private fun message(text: String, reason: String? = null) =
        JsonObject(listOfNotNull("message" to JsonPrimitive(text), reason?.let { "reason" to JsonPrimitive(it) }).toMap()).toString()
}

fun main(args: Array<String>) {
    println(VaultServer().start(args.getOrNull(0)?.toInt() ?: 8080).baseUrl)
}
