package upload

import errors.ErrorResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.Response

/** Uploads documents to the vault (DocumentComponent). */
interface DocumentUploader {
    /** Sends [content], the file [fileName] of [mediaType], as a new document named [documentName]. */
    suspend fun upload(fileName: String, mediaType: String, content: ByteArray, documentName: String, isCertifiedCopy: Boolean): Response<ErrorResult, RemoteService.Document>
}

/** The vault [vaultId]'s uploads, with its session. */
class RemoteDocumentUploader(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) : DocumentUploader {
    override suspend fun upload(fileName: String, mediaType: String, content: ByteArray, documentName: String, isCertifiedCopy: Boolean) =
        call { remote.uploadDocument(sessionId(), vaultId, documentName, fileName, isCertifiedCopy, content.toRequestBody(mediaType.toMediaType())) }
}
