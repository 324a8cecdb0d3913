/*
 * Declares the vault server's HTTP API for Retrofit and runs its calls. Each suspend method maps
 * to one endpoint. All but login and session send the session id in the X-Vault-Session header,
 * and most name the vault in the path. Request and reply types are kotlinx-serializable classes.
 * RetrofitProvider builds one Retrofit instance on first use, with a Json converter that ignores
 * unknown keys. call wraps any of these methods into a Response, turning HTTP and network failures
 * into ErrorResult cases.
 */
package remote

import access.AccessReason
import apierrors.NoAccessError
import auth.AuthRequest
import items.ItemResult
import errors.ErrorResult
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import userinfo.UserInfo
import vaultsession.VaultSession
import velmeria.vault.mobile.common.Response
import notificationdata.NotificationSummary
import velmeria.vault.mobile.ui.document.detail.DocumentDetail
import velmeria.vault.mobile.ui.document.sharingsettings.list.SharingSettingListItem
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.ParticipantRow
import velmeria.vault.mobile.ui.document.sharingsettings.selectparticipants.SharingSettingItemType
import velmeria.vault.mobile.ui.document.sharingsettings.selectrole.RoleItem
import velmeria.vault.mobile.ui.sharetovault.selectaction.ShareAction
import java.io.IOException
import taskcompletion.TaskCompletion
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.workflow.completion.TaskActionDetail
import velmeria.vault.mobile.corenetworkapi.workflow.DocumentItems
import velmeria.vault.mobile.corenetworkimpl.workflow.RemoteTask
import esignature.ESignatureRequest
import esignature.ESignatureToken
import esignature.SAMLToken
import esignature.SAMLTokenState

/** The vault server's API. */
interface RemoteService {
    /**
     * Addresses a document version by its major and minor numbers, given as two separate path
     * segments.
     */
    @GET("api/vaults/{id}/documents/{documentId}/versions/{major}/{minor}")
    suspend fun documentVersion(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("documentId") documentId: Long, @Path("major") major: Int, @Path("minor") minor: Int,
    ): DocumentDetail

    /** The display names of an object's records, by record id. */
    @GET("api/vaults/{id}/objects/{object}/names")
    suspend fun recordNames(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("object") objectName: String, @Query("ids") ids: String): Map<String, String>

    /**
     * Returns the document's sharing settings as list rows.
     */
    @GET("api/vaults/{id}/documents/{documentId}/sharing-settings")
    suspend fun sharingSettings(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("documentId") documentId: Long): List<SharingSettingListItem>

    /**
     * Adds one participant with the given roles; the reply is a list of the same row type that
     * sharingSettings returns.
     */
    @POST("api/vaults/{id}/documents/{documentId}/sharing-settings")
    suspend fun addSharingSetting(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("documentId") documentId: Long, @Body request: AssignmentRequest,
    ): List<SharingSettingListItem>

    /**
     * The roles offered for the document's sharing settings, as RoleItem rows.
     */
    @GET("api/vaults/{id}/documents/{documentId}/roles")
    suspend fun sharingRoles(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("documentId") documentId: Long): List<RoleItem>

    /** The vault's users and groups whose names hold [query]. */
    @GET("api/vaults/{id}/participants")
    suspend fun sharingParticipants(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("q") query: String): List<ParticipantRow>

    /** All the records of an object, their names by id, in name order. */
    @GET("api/vaults/{id}/objects/{object}/records")
    suspend fun records(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("object") objectName: String): Map<String, String>

    /** The share actions the vault offers the user: how a file shared into the app enters it. */
    @GET("api/vaults/{id}/share-actions")
    suspend fun shareActions(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int): List<ShareAction>

    /** A shared file, named [name], sent to the vault with the share action [action]; the server answers its document. */
    @POST("api/vaults/{id}/share-actions/{action}/files")
    suspend fun shareFile(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("action") action: String, @Query("name") name: String, @Body file: RequestBody,
    ): Document

    /** A new document named [name] in the vault: the body is its file [fileName]. */
    @POST("api/vaults/{id}/documents")
    suspend fun uploadDocument(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("name") name: String, @Query("fileName") fileName: String,
        @Query("certifiedCopy") certifiedCopy: Boolean, @Body file: RequestBody,
    ): Document

    /**
     * Sends no session header because it is what produces a session; session is the only other
     * such call.
     */
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): VaultSession

    /**
     * Trades an AuthRequest for a VaultSession, also without a session header.
     */
    @POST("api/auth/session")
    suspend fun session(@Body request: AuthRequest): VaultSession

    /**
     * Unlike most calls, the vault id travels here as a query parameter rather than in the path.
     */
    @GET("api/user")
    suspend fun user(@Header(SESSION) sessionId: String, @Query("vaultId") vaultId: Int): UserInfo

    /** The user's notifications of [scope] in the vault, with how many are unseen. */
    @GET("api/vaults/{id}/notifications")
    suspend fun notifications(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("scope") scope: String, @Query("tag") tag: String): NotificationSummary

    /** Marks read the notifications of a scope, or those of [ReadRequest.ids]. */
    @POST("api/vaults/{id}/notifications/read")
    suspend fun markNotificationsRead(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Body request: ReadRequest)

    /**
     * Records that the scope's notifications were viewed; there is no reply body.
     */
    @POST("api/vaults/{id}/notifications/viewed")
    suspend fun notificationsViewed(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("scope") scope: String)

    /**
     * Clears the unread state of the notifications matching both scope and tag; there is no reply
     * body.
     */
    @POST("api/vaults/{id}/notifications/unread/clear")
    suspend fun clearUnreadNotifications(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("scope") scope: String, @Query("tag") tag: String)

    /** What a push notification points to. */
    @GET("api/vaults/{id}/notifications/push/{pushId}")
    suspend fun pushInfo(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("pushId") pushId: Long): PushInfo

    /**
     * One body serves both kinds of mark-read: fill scope and tag, or fill ids. Fields left at
     * their null default are omitted from the JSON, because the converter's Json does not encode
     * defaults.
     */
    @Serializable
    data class ReadRequest(val scope: String? = null, val ids: List<Long>? = null, val tag: String? = null)

    /** A push's target: a task ([taskId]) or a document version ([documentVersionId]). */
    @Serializable
    data class PushInfo(val type: String, val taskId: String? = null, val documentVersionId: String? = null)

    /**
     * ItemResult.id decodes to null when the server omits it.
     */
    @GET("api/vaults/{id}/notifications/{notificationId}")
    suspend fun notificationItem(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("notificationId") notificationId: Long): ItemResult

    /**
     * query may be null, in which case Retrofit drops the q parameter. page and size choose the
     * slice, and DocumentPage.next gives the page to request next.
     */
    @GET("api/vaults/{id}/documents")
    suspend fun documents(
        @Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("q") query: String?,
        @Query("view") view: String, @Query("sort") sort: String, @Query("page") page: Int, @Query("size") size: Int,
    ): DocumentPage

    /**
     * The reply's granted flag says whether the user holds the named permission in the vault.
     */
    @GET("api/vaults/{id}/permissions/{permission}")
    suspend fun permission(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("permission") permission: String): Permission

    /**
     * Returns the status as a bare integer, which this interface gives no meaning.
     */
    @GET("api/vaults/{id}/session-status")
    suspend fun sessionStatus(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int): SessionStatus

    /** The push setting of each of the session's user's vaults. */
    @GET("api/push")
    suspend fun push(@Header(SESSION) sessionId: String): Map<Int, Boolean>

    /**
     * Changes one vault's push setting and answers with the same vault-id-to-setting map that push
     * returns.
     */
    @POST("api/push")
    suspend fun setPush(@Header(SESSION) sessionId: String, @Body request: PushRequest): Map<Int, Boolean>

    // The vault's workflow tasks (corenetworkimpl/workflow)
    @GET("api/vaults/{id}/tasks")
    suspend fun tasks(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int): List<RemoteTask>

    /**
     * skipItems is sent as a query parameter, rendered as true or false.
     */
    @GET("api/vaults/{id}/tasks/{taskId}")
    suspend fun task(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("taskId") taskId: String, @Query("skipItems") skipItems: Boolean): RemoteTask

    @GET("api/vaults/{id}/tasks/{taskId}/actions")
    suspend fun taskActions(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("taskId") taskId: String): List<WorkflowTaskAction>

    /**
     * The action is named in the path, and performTaskAction uses the same path with POST.
     */
    @GET("api/vaults/{id}/tasks/{taskId}/actions/{action}")
    suspend fun taskActionDetail(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("taskId") taskId: String, @Path("action") action: String): TaskActionDetail

    /**
     * Sends neither a body nor expects a reply; the action name in the path is all the server
     * receives.
     */
    @POST("api/vaults/{id}/tasks/{taskId}/actions/{action}")
    suspend fun performTaskAction(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("taskId") taskId: String, @Path("action") action: String)

    /**
     * Sends the TaskCompletion as the JSON body; there is no reply body.
     */
    @POST("api/vaults/{id}/tasks/{taskId}/complete")
    suspend fun completeTask(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("taskId") taskId: String, @Body completion: TaskCompletion)

    /**
     * Fetches the items of several documents in one request; the ids travel together as a single
     * query string.
     */
    @GET("api/vaults/{id}/documents/items")
    suspend fun documentItems(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Query("ids") ids: String): List<DocumentItems>

    // E-signature tokens (esignature/ESignatureRepository, featurelogin/auth/AuthService)
    @POST("api/vaults/{id}/esignature/tokens")
    suspend fun eSignatureToken(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Body request: ESignatureRequest): ESignatureToken

    /**
     * Posts to the same path as eSignatureToken, but with an auth.LoginRequest body instead of an
     * ESignatureRequest; both answer with an ESignatureToken.
     */
    @POST("api/vaults/{id}/esignature/tokens")
    suspend fun eSignatureCredentials(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Body request: auth.LoginRequest): ESignatureToken

    /**
     * Answers with a token and the url of the sign-in page; samlTokenState then reports on that
     * token.
     */
    @POST("api/vaults/{id}/esignature/saml")
    suspend fun samlToken(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Body request: ESignatureRequest): SAMLToken

    /**
     * eSignatureToken decodes to null whenever the server's reply leaves it out.
     */
    @GET("api/vaults/{id}/esignature/saml/{token}")
    suspend fun samlTokenState(@Header(SESSION) sessionId: String, @Path("id") vaultId: Int, @Path("token") token: String): SAMLTokenState

    /**
     * The body of addSharingSetting: the roles to give one participant, with participantType
     * saying what kind of participant participantId names.
     */
    @Serializable
    data class AssignmentRequest(val roleIds: List<Long>, val participantId: Long, val participantType: SharingSettingItemType)

    /**
     * The body of setPush: turns push on or off for one vault.
     */
    @Serializable
    data class PushRequest(val vaultId: Int, val enabled: Boolean)

    /**
     * vaultId has no default, so a null value is sent as JSON null rather than omitted.
     */
    @Serializable
    data class LoginRequest(val username: String, val password: String, val vaultId: Int?)

    @Serializable
    data class SessionStatus(val status: Int)

    /** A page of a library view; [next] is the next page, null after the last. */
    @Serializable
    data class DocumentPage(val items: List<Document>, val next: Int? = null)

    /**
     * When the server leaves them out, the flags decode to false, latest to true and mimeType to
     * null.
     */
    @Serializable
    data class Document(
        val versionId: String, val name: String, val mimeType: String? = null, val binder: Boolean = false,
        val crossLink: Boolean = false, val placeholder: Boolean = false, val latest: Boolean = true,
    )

    @Serializable
    data class Permission(val granted: Boolean)

    companion object {
        /**
         * The header name for the session id, shared by every method that takes a session.
         */
        const val SESSION = "X-Vault-Session"
    }
}

/** Retrofit for the vault server at [baseUrl], read on first use. */
class RetrofitProvider(private val baseUrl: () -> String) {
    /**
     * Built lazily, so baseUrl is read only at the first retrofit() call, and a later change in
     * its answer never reaches this instance. Kotlin's default lazy is synchronized, so concurrent
     * first calls still build one instance.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(OkHttpClient())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    fun retrofit(): Retrofit = retrofit
}

/**
 * Shared by the converter and by call's error parsing. ignoreUnknownKeys lets replies carry fields
 * the classes lack; every other setting is left at its default.
 */
private val json = Json { ignoreUnknownKeys = true }

/** Runs a server call; an HTTP error gives the server's reason or message, a network error its own. */
suspend fun <T> call(request: suspend () -> T): Response<ErrorResult, T> = try {
    // request runs inside the try so that its HTTP and I/O failures are caught. Any other
    // exception, including coroutine cancellation, passes straight through.
    Response.success(request())
} catch (e: HttpException) {
    // Reads the error body as text; a missing response or body yields null.
    val body = e.response()?.errorBody()?.string()
    // A null body hitting the !!, text that is not JSON, or JSON that is not an object all end in
    // null through runCatching, so an HTML error page falls through to the status-code and message
    // checks.
    val answer = runCatching { json.parseToJsonElement(body!!).jsonObject }.getOrNull()
    // A reason field takes priority over the status code: a 403 whose body carries a reason
    // becomes Known.Reason, not Api.Failure.
    val reason = answer?.get("reason")?.jsonPrimitive?.content
    // The checks run in order: a reason first, then a bare 403 as Api.Failure, then any other
    // status as a message. That message is the body's message field if present, else the HTTP
    // status text. For example, a 500 with no body gives that status text.
    if (reason != null) Response.failure(ErrorResult.Known.Reason(AccessReason.of(reason)))
    else if (e.code() == 403) Response.failure(ErrorResult.Api.Failure(NoAccessError))
    else Response.failure(ErrorResult.Generic.Message(answer?.get("message")?.jsonPrimitive?.content ?: e.message()))
} catch (e: IOException) {
    // Network failures, such as no connection, also become a message: the exception's own text, or
    // its toString when it has none.
    Response.failure(ErrorResult.Generic.Message(e.message ?: e.toString()))
}
