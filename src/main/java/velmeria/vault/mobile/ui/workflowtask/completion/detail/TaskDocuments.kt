package velmeria.vault.mobile.ui.workflowtask.completion.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.ui.view.ProgressButton
import velmeria.vault.mobile.util.MimeOptions
import velmeria.vault.mobile.util.MimeUtil

/** A row of a task's document list. */
sealed interface DocumentItem {
    /** A document the verdict applies to: [removable] from it; [reviewed] once opened (read and understood). */
    data class Document(val document: VaultDocument<*>, val removable: Boolean = false, val reviewed: Boolean = false) : DocumentItem

    data class Subtitle(val text: String) : DocumentItem

    /** A document the user left out of the verdict. */
    data class Excluded(val document: VaultDocument<*>) : DocumentItem
}

/** A task's documents: [reviewed] (or removed) and [remaining] of [total]. */
data class DocumentTaskTracker(val reviewed: Int, val remaining: Int, val total: Int)

/** The document rows (task_document_item) and subtitles; a tap on a document goes to [onItem], its remove button to [onRemove]. */
class TaskDocumentAdapter(
    private val context: Context,
    private val onItem: (VaultDocument<*>) -> Unit,
    private val onRemove: (DocumentItem.Document) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var currentList: List<DocumentItem> = emptyList()
        private set

    /** Told the documents' order once the user dropped a dragged one. */
    var onMoved: (List<DocumentItem.Document>) -> Unit = {}

    @Suppress("NotifyDataSetChanged") // a task has a few documents
    fun submitList(items: List<DocumentItem>) {
        currentList = items
        notifyDataSetChanged()
    }

    fun submitDocuments(documents: List<DocumentItem.Document>) = submitList(documents)

    override fun getItemCount() = currentList.size

    override fun getItemViewType(position: Int) =
        if (currentList[position] is DocumentItem.Subtitle) R.layout.task_document_subtitle_item else R.layout.task_document_item

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        when (val item = currentList[position]) {
            is DocumentItem.Subtitle -> (row as TextView).text = item.text
            is DocumentItem.Document -> {
                bind(row, item.document, if (item.reviewed) context.getString(R.string.task_document_reviewed) else null)
                row.findViewById<View>(R.id.task_document_remove).run {
                    isVisible = item.removable
                    setOnClickListener { onRemove(item) }
                }
            }
            is DocumentItem.Excluded -> bind(row, item.document, null)
        }
    }

    private fun bind(row: View, document: VaultDocument<*>, note: String?) {
        row.findViewById<ImageView>(R.id.task_document_icon)
            .setImageDrawable(MimeUtil.getIcon(context, MimeOptions(document.mimeType, document.isCrossLink, document.isBinder, isPlaceholder = document.isPlaceholder)))
        row.findViewById<TextView>(R.id.task_document_name).text = document.name
        row.findViewById<TextView>(R.id.task_document_version).text = note ?: context.getString(R.string.task_document_version, document.versionId.version)
        row.findViewById<View>(R.id.task_document_remove).isVisible = false
        row.setOnClickListener { onItem(document) }
    }

    /** Moves the document at [from] to [to], a document's place too. */
    fun move(from: Int, to: Int): Boolean {
        if (currentList.getOrNull(from) !is DocumentItem.Document || currentList.getOrNull(to) !is DocumentItem.Document) return false
        currentList = currentList.toMutableList().apply { add(to, removeAt(from)) }
        notifyItemMoved(from, to)
        return true
    }

    fun dropped() = onMoved(currentList.filterIsInstance<DocumentItem.Document>())
}

/** Long-press dragging of the documents up and down the list. */
class DocumentDragCallback(private val adapter: TaskDocumentAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(if (adapter.currentList.getOrNull(viewHolder.bindingAdapterPosition) is DocumentItem.Document) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        adapter.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.dropped()
    }
}

/** The detail's buttons start hidden: setting one up for the task shows it. */
fun ProgressButton.setupButton(setup: ProgressButton.() -> Unit) {
    isVisible = true
    setup()
}

fun ProgressButton.setActionEnabled(enabled: Boolean) {
    isEnabled = enabled
}

/** The detail's argument: the task's id. */
data class TaskDetailFragmentArgs(val taskId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = TaskDetailFragmentArgs(checkNotNull(bundle.getString("taskId")))
    }
}

object TaskDetailFragmentDirections {
    fun viewDocumentTaskCompletion(documentVersionId: String, isPlaceholder: Boolean): NavDirections =
        TaskCompletionNavigation.ViewDocumentTaskCompletion(documentVersionId, isPlaceholder)

    fun completeTaskFromDetails(): NavDirections = ActionOnlyNavDirections(R.id.completeTaskFromDetails)
}
