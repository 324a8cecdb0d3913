/*
 * Adds a drawable divider to a RecyclerView as an ItemDecoration. getItemOffsets reserves the
 * divider's intrinsic size below each item, or to its right, and onDraw paints the drawable into
 * that gap. Both use the same hasDivider rule, so reserved space and drawing stay in step.
 */
package velmeria.vault.mobile.ui.util.recyclerview

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [res] after each item along [orientation]. With [showLast] false the last item gets none.
 */
fun RecyclerView.addDivider(@DrawableRes res: Int, showLast: Boolean = true, orientation: Int = RecyclerView.VERTICAL) {
    val divider = AppCompatResources.getDrawable(context, res)!!
    val vertical = orientation == RecyclerView.VERTICAL
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        // The last adapter position is itemCount - 1, so with showLast false only that item is
        // skipped. For example, with 5 items, position 4 gets no divider. A view at NO_POSITION
        // (-1) is not treated as last.
        fun hasDivider(view: View, parent: RecyclerView, state: RecyclerView.State) =
            showLast || parent.getChildAdapterPosition(view) < state.itemCount - 1

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (!hasDivider(view, parent, state)) return
            if (vertical) outRect.bottom = divider.intrinsicHeight else outRect.right = divider.intrinsicWidth
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            parent.children.filter { hasDivider(it, parent, state) }.forEach {
                // Vertical lists get a strip across the padded width, starting at the item's
                // bottom and as tall as the drawable. Horizontal lists get a strip down the padded
                // height, starting at the item's right edge.
                if (vertical) divider.setBounds(parent.paddingLeft, it.bottom, parent.width - parent.paddingRight, it.bottom + divider.intrinsicHeight)
                else divider.setBounds(it.right, parent.paddingTop, it.right + divider.intrinsicWidth, parent.height - parent.paddingBottom)
                divider.draw(c)
            }
        }
    })
}
