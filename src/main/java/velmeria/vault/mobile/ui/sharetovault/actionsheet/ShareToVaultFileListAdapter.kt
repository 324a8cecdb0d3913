/*
 * Displays the files queued in the share-to-vault action sheet as stacked, rounded rows, each with
 * a type icon, a name, and either the file's size or an error message. The caller assigns items
 * and supplies onItemClick. That callback fires both when a row is tapped and when a row is swiped
 * through the attached ItemTouchHelper, and each time it receives the item at the row's current
 * index. Child views are resolved by hand in onCreateViewHolder, and each row is styled by its
 * position in ViewHolder.bind.
 */
package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import databinding.ShareToVaultFileItemBinding
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick
import velmeria.vault.mobile.ui.view.SwipeToDeleteCallback
import velmeria.vault.mobile.util.MimeOptions
import velmeria.vault.mobile.util.MimeUtil

class ShareToVaultFileListAdapter(
    context: Context,
    val onItemClick: ((SharedFileInfoItem) -> Unit)?,
) : RecyclerView.Adapter<ShareToVaultFileListAdapter.ViewHolder>() {

    /**
     * The caller replaces this whole list, and the adapter sends no change notifications itself,
     * so whoever assigns it must also refresh the RecyclerView.
     */
    var items: List<SharedFileInfoItem> = listOf()
    /**
     * The swipe callback reports an adapter position, which is looked up in items at swipe time,
     * so it resolves against whatever list is current then; with a null onItemClick the swipe
     * invokes nothing here.
     */
    val touchHelper: ItemTouchHelper = ItemTouchHelper(
        SwipeToDeleteCallback(context) { position ->
            onItemClick?.invoke(items[position])
        }
    )

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_share_to_vault_file_list_item, parent, false)

        // Resolve each child view; the id of the first missing one is reported
        var missingId = R.id.file_err_frame
        // missingId is advanced before each lookup, so if, say, file_name is absent, the checks
        // stop with missingId equal to R.id.file_name and that resource name goes into the
        // exception.
        val fileErrFrame: ConstraintLayout? = ViewBindings.findChildViewById(view, R.id.file_err_frame)
        if (fileErrFrame != null) {
            missingId = R.id.file_err_icon
            val fileErrIcon: ImageView? = ViewBindings.findChildViewById(view, R.id.file_err_icon)
            if (fileErrIcon != null) {
                missingId = R.id.file_err_text
                val fileErrText: TextView? = ViewBindings.findChildViewById(view, R.id.file_err_text)
                if (fileErrText != null) {
                    missingId = R.id.file_name
                    val fileName: TextView? = ViewBindings.findChildViewById(view, R.id.file_name)
                    if (fileName != null) {
                        missingId = R.id.file_size
                        val fileSize: TextView? = ViewBindings.findChildViewById(view, R.id.file_size)
                        if (fileSize != null) {
                            missingId = R.id.ic_file_type
                            val icFileType: ImageView? = ViewBindings.findChildViewById(view, R.id.ic_file_type)
                            if (icFileType != null) {
                                // The root is cast to ConstraintLayout, so a layout with a
                                // different root type throws ClassCastException here rather than
                                // the NullPointerException below.
                                val binding = ShareToVaultFileItemBinding(
                                    view as ConstraintLayout,
                                    fileErrFrame,
                                    fileErrIcon,
                                    fileErrText,
                                    fileName,
                                    fileSize,
                                    icFileType
                                )
                                return ViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the six lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passing itemCount lets bind choose the corner shape by whether the row is first, last,
        // in the middle or alone.
        holder.bind(items[position], position, itemCount)
        holder.onRowClick { onItemClick?.invoke(items[it]) } // a tap removes the file too
    }

    /**
     * Swipes reach the callback only once the helper is attached to the list that shows this
     * adapter.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        touchHelper.attachToRecyclerView(recyclerView)
    }

    class ViewHolder(
        val binding: ShareToVaultFileItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(fileInfoItem: SharedFileInfoItem, position: Int, listSize: Int) {
            val context = binding.root.context
            val bg = binding.root

            // getDimension returns the radius already converted to pixels.
            val radiusInPts = context.resources.getDimension(R.dimen.share_to_vault_section_radius)
            val shape = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(context.getColor(R.color.share_to_vault_section_bg_color))
                // A single row rounds all four corners; this check comes before the when because
                // with listSize 1, position 0 would also equal listSize - 1.
                if (listSize == 1) {
                    // cornerRadii takes x/y radius pairs in the order top-left, top-right,
                    // bottom-right, bottom-left.
                    cornerRadii = floatArrayOf(
                        radiusInPts, radiusInPts,
                        radiusInPts, radiusInPts,
                        radiusInPts, radiusInPts,
                        radiusInPts, radiusInPts
                    )
                } else {
                    when (position) {
                        // First of several rows: top corners are rounded and the bottom is square
                        // so it joins the row below.
                        0 -> {
                            cornerRadii = floatArrayOf(
                                radiusInPts, radiusInPts,
                                radiusInPts, radiusInPts,
                                0f, 0f,
                                0f, 0f
                            )
                        }

                        // Last row: only the bottom corners are rounded; with 3 rows, position 2
                        // lands here and position 1 falls to else.
                        listSize - 1 -> {
                            cornerRadii = floatArrayOf(
                                0f, 0f,
                                0f, 0f,
                                radiusInPts, radiusInPts,
                                radiusInPts, radiusInPts
                            )
                        }

                        else -> {
                            // Middle rows are square on every corner so the stacked rows read as
                            // one block.
                            cornerRadii = floatArrayOf(
                                0f, 0f,
                                0f, 0f,
                                0f, 0f,
                                0f, 0f
                            )
                        }
                    }
                }
            }
            // A fresh drawable is built on every bind, so a recycled holder never keeps the
            // previous row's corners.
            bg.background = shape

            val icon = MimeUtil.getIcon(context, MimeOptions(fileInfoItem.type))
            binding.icFileType.setImageDrawable(icon)
            binding.fileName.text = fileInfoItem.name

            // The size shows only for Idle; the error states hide it and show the error frame
            // instead.
            binding.fileSize.apply {
                text = Formatter.formatShortFileSize(context, fileInfoItem.size)
                visibility =
                    if (fileInfoItem.status == SharedFileInfoItem.FileStatus.Idle) View.VISIBLE else View.GONE
            }

            // Visibility is set in each listed branch because a recycled holder may still carry an
            // earlier row's error state.
            binding.fileErrFrame.apply {
                when (fileInfoItem.status) {
                    SharedFileInfoItem.FileStatus.Idle -> {
                        visibility = View.GONE
                    }
                    SharedFileInfoItem.FileStatus.Corrupted -> {
                        visibility = View.VISIBLE
                        binding.fileErrText.text = context.getString(
                            R.string.share_to_vault_action_uploading_file_item_err_corrupted
                        )
                    }
                    SharedFileInfoItem.FileStatus.TooLarge -> {
                        visibility = View.VISIBLE
                        // The limit in the message is 4,000,000,000 bytes, formatted with the
                        // device's short file-size formatting.
                        binding.fileErrText.text = context.getString(
                            R.string.share_to_vault_action_uploading_file_item_err_too_large,
                            Formatter.formatShortFileSize(context, 4_000_000_000L)
                        )
                    }
                    SharedFileInfoItem.FileStatus.ActionErr -> {
                        visibility = View.VISIBLE
                        binding.fileErrText.text = context.getString(
                            R.string.share_to_vault_action_uploading_file_item_err_action_err
                        )
                    }
                }
            }
        }
    }
}
