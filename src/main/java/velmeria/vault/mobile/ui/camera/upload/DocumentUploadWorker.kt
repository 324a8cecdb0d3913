package velmeria.vault.mobile.ui.camera.upload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import session.VaultSessionProvider
import velmeria.vault.mobile.common.Response
import java.util.concurrent.ConcurrentHashMap

/** Files the save screen hands to [DocumentUploadWorker], by the key its work's input names. */
object PendingUploads {
    val documents: MutableMap<Long, ByteArray> = ConcurrentHashMap()
}

/** Sends a file of [PendingUploads] to its vault as a new document (work tagged "documentUploader"). */
class DocumentUploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val input = inputData
        val content = PendingUploads.documents.remove(input.getLong("fileContentIdx", -1)) ?: return Result.failure()
        val vault = VaultSessionProvider.appContainer(applicationContext).userSession?.getVaultContainer(input.getInt("vaultId", -1))
            ?: return Result.failure()
        val answer = vault.documentUploader().upload(
            input.getString("fileName")!!, input.getString("fileMediaType")!!, content,
            input.getString("documentName")!!, input.getBoolean("isCertifiedCopy", false),
        )
        return if (answer is Response.Success) Result.success() else Result.failure()
    }
}
