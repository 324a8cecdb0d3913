package velmeria.vault.mobile.ui.sharetovault

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.IntentCompat
import velmeria.vault.mobile.ui.sharetovault.actionsheet.SharedFileInfoItem
import velmeria.vault.mobile.ui.sharetovault.actionsheet.SharedFileInfoItem.FileStatus

/** Reads what another app shared: the files of its Intent, each with its name, type and size. */
class SharedFileReader(private val context: Context) {
    fun read(intent: Intent?): List<SharedFileInfoItem> = when (intent?.action) {
        Intent.ACTION_SEND -> listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
        Intent.ACTION_SEND_MULTIPLE -> IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
        else -> emptyList()
    }.map(::read)

    /** A file whose name and size can't be read is corrupted; one over [MAX_SIZE] bytes is too large. */
    private fun read(uri: Uri): SharedFileInfoItem {
        val resolver = context.contentResolver
        val row = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) to it.getLong(1) else null }
        }.getOrNull()
        val status = when {
            row == null -> FileStatus.Corrupted
            row.second > MAX_SIZE -> FileStatus.TooLarge
            else -> FileStatus.Idle
        }
        val type = resolver.getType(uri) ?: "application/octet-stream"
        return SharedFileInfoItem(row?.first ?: uri.lastPathSegment.orEmpty(), type, row?.second ?: 0, uri, status)
    }

    companion object {
        const val MAX_SIZE = 4_000_000_000L
    }
}
