/*
 * Picks a document's icon from its flags first and then from its lowercased MIME type.
 */
package velmeria.vault.mobile.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.velmeria.vault.mobile.limited.R

object MimeUtil {
    /** The document flags win over the MIME type; an unknown type gets the generic file icon. */
    fun getIcon(context: Context, options: MimeOptions): Drawable? {
        // A null type becomes empty, which matches no branch below and falls through to the
        // generic icon.
        val mime = options.mimeType.orEmpty().lowercase()
        val res = when {
            // The flags are tested in this order, so a placeholder that is also a binder gets the
            // placeholder icon.
            options.isPlaceholder -> R.drawable.ic_mime_placeholder
            options.isBinder -> R.drawable.ic_mime_binder
            options.isCrossLink -> R.drawable.ic_mime_crosslink
            options.isArchiveStructure -> R.drawable.ic_mime_archive
            mime == "application/pdf" -> R.drawable.ic_mime_pdf
            // The prefix test covers every subtype: "image/png" and "IMAGE/HEIC" both get the
            // image icon.
            mime.startsWith("image/") -> R.drawable.ic_mime_image
            mime.startsWith("video/") -> R.drawable.ic_mime_video
            "word" in mime || mime.startsWith("text/") -> R.drawable.ic_mime_doc
            "excel" in mime || "spreadsheet" in mime -> R.drawable.ic_mime_sheet
            "powerpoint" in mime || "presentation" in mime -> R.drawable.ic_mime_slides
            else -> R.drawable.ic_mime_file
        }
        return AppCompatResources.getDrawable(context, res)
    }
}
