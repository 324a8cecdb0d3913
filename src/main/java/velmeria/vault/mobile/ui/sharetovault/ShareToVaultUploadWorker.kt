/*
 * Builds and runs the background work that uploads shared files to a vault. UploadScheduler packs
 * the vault id, the action, and three parallel arrays of URIs, names and types into the work's
 * input data. The worker reads them back by the same keys, sends each file in turn, and collects
 * the ones refused. A run succeeds only when no file was refused. Otherwise it fails with a JSON
 * ShareToVaultUploadFailure under FAILURE.
 */
package velmeria.vault.mobile.ui.sharetovault

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import retrofit2.HttpException
import session.VaultSessionProvider
import velmeria.vault.mobile.ui.sharetovault.actionsheet.SharedFileInfoItem
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ShareToVaultUploadFailure
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ShareToVaultUploadFailure.Type
import java.io.IOException

/** Builds the work that uploads shared files. */
class UploadScheduler {
    /**
     * The three arrays come from the same list in the same order, so index i in each describes the
     * same file.
     */
    fun request(vaultId: Int, action: String, files: List<SharedFileInfoItem>): OneTimeWorkRequest =
        OneTimeWorkRequestBuilder<ShareToVaultUploadWorker>().setInputData(
            workDataOf(
                ShareToVaultUploadWorker.VAULT_ID to vaultId,
                ShareToVaultUploadWorker.ACTION to action,
                ShareToVaultUploadWorker.URIS to files.map { "${it.uri}" }.toTypedArray(),
                ShareToVaultUploadWorker.NAMES to files.map { it.name }.toTypedArray(),
                ShareToVaultUploadWorker.TYPES to files.map { it.type }.toTypedArray(),
            )
        ).build()
}

/**
 * Sends each shared file to the vault with the share action, streamed from its provider. It fails when
 * any file is refused, with a [ShareToVaultUploadFailure] under [FAILURE]: the first refusal's type and
 * the URIs of the refused files.
 */
class ShareToVaultUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // A missing id reads as 0 and missing strings as empty; with no URIs the list below is
        // empty and the work succeeds.
        val vaultId = inputData.getInt(VAULT_ID, 0)
        val action = inputData.getString(ACTION).orEmpty()
        val uris = inputData.getStringArray(URIS).orEmpty()
        val names = inputData.getStringArray(NAMES).orEmpty()
        val types = inputData.getStringArray(TYPES).orEmpty()
        val app = VaultSessionProvider.appContainer(applicationContext)
        // A null vault, as when the user has no session in it, makes every file fail as Unknown
        // without any request being sent.
        val vault = app.userSession?.getVaultContainer(vaultId)?.session?.vault
        val refused = uris.indices.mapNotNull { i ->
            val type = if (vault == null) Type.Unknown else try {
                app.remoteService.shareFile(vault.sessionId, vaultId, action, names[i], body(Uri.parse(uris[i]), types[i]))
                null
            } catch (e: HttpException) {
                // For example, a 413 reply marks the file TooLargeErr; status codes not listed
                // here become Unknown.
                when (e.code()) {
                    413 -> Type.TooLargeErr
                    422 -> Type.ValidationErr
                    403 -> Type.ActionErr
                    else -> Type.Unknown
                }
            } catch (e: IOException) {
                // A network or stream failure counts as Unknown instead of ending the work, so the
                // remaining files are still tried.
                Type.Unknown
            }
            type?.to(uris[i])
        }
        if (refused.isEmpty()) return Result.success()
        // The failure's type is that of the first refused file in input order. For example, files
        // refused with 422 then 413 report ValidationErr with both URIs.
        val failure = ShareToVaultUploadFailure(refused.first().first, refused.map { it.second })
        return Result.failure(workDataOf(FAILURE to Json.encodeToString(ShareToVaultUploadFailure.serializer(), failure)))
    }

    private fun body(uri: Uri, type: String) = object : RequestBody() {
        override fun contentType() = type.toMediaTypeOrNull()

        override fun writeTo(sink: BufferedSink) {
            // The file is opened only when the body is written, so its bytes are copied from the
            // provider's stream straight into the request.
            applicationContext.contentResolver.openInputStream(uri)!!.source().use { sink.writeAll(it) }
        }
    }

    companion object {
        /**
         * These keys tie UploadScheduler's input to doWork, and the worker's output to whoever
         * reads FAILURE.
         */
        const val VAULT_ID = "vaultId"
        const val ACTION = "action"
        const val URIS = "uris"
        const val NAMES = "names"
        const val TYPES = "types"
        const val FAILURE = "failure"
    }
}
