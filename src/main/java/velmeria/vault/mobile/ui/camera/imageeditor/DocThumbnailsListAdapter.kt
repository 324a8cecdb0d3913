/*
 * Feeds page thumbnails to a RecyclerView and draws the selected page on a highlight background.
 * Taps report the page through onPick, and horizontal drags report from and to positions through
 * onMove. The adapter never reorders its own list: a drag takes effect once the caller submits a
 * reordered list. Diff then matches the pages by id.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.camera.CapturedDocument

/** The pages' strip: a tap picks a page, a drag moves it. */
class DocThumbnailsListAdapter(
    private val onPick: (CapturedDocument) -> Unit,
    private val onMove: (Int, Int) -> Unit,
) : ListAdapter<DocPageThumbnail, RecyclerView.ViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder is a plain square ImageView sized by the thumbnail dimension, so no layout
        // is inflated.
        val size = parent.resources.getDimensionPixelSize(R.dimen.doc_thumbnail_size)
        return object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(4, 4, 4, 4)
        }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder.itemView as ImageView).apply {
            setImageBitmap(item.docPage.previewBitmap)
            // Unselected rows clear the background with 0, because recycled views may still carry
            // the highlight.
            setBackgroundResource(if (item.isSelected) R.drawable.bg_doc_page_thumbnail_selected else 0)
            // The listener is set again on each bind, so it reports the page now at this position.
            setOnClickListener { onPick(item.docPage) }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Dragging works only left and right, and 0 swipe directions means a swipe never removes a
        // page.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                onMove(from.bindingAdapterPosition, to.bindingAdapterPosition)
                // Returning true tells the helper the move happened, so the drag goes on from the
                // new position.
                return true
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = Unit
        }).attachToRecyclerView(recyclerView)
    }

    private object Diff : DiffUtil.ItemCallback<DocPageThumbnail>() {
        /**
         * Pages match by id, and whole-value equality decides whether a row is rebound, so a
         * change of selection redraws only the thumbnails it touches.
         */
        override fun areItemsTheSame(a: DocPageThumbnail, b: DocPageThumbnail) = a.docPage.id == b.docPage.id
        override fun areContentsTheSame(a: DocPageThumbnail, b: DocPageThumbnail) = a == b
    }
}
