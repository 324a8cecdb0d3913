/*
 * Holds one row of the list of files shared into the vault: the name, size and type icon, plus an
 * error frame with its own icon and text. It is built from views already found, with no bind or
 * inflate.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** A shared file's row (layout_share_to_vault_file_list_item). */
class ShareToVaultFileItemBinding(
    private val rootView: ConstraintLayout,
    val fileErrFrame: ConstraintLayout,
    val fileErrIcon: ImageView,
    val fileErrText: TextView,
    val fileName: TextView,
    val fileSize: TextView,
    val icFileType: ImageView,
) : ViewBinding {
    override fun getRoot() = rootView
}
