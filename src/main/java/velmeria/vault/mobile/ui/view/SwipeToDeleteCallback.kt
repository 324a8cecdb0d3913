/*
 * Turns an ItemTouchHelper swipe into a removal callback. Dragging is off: no drag directions are
 * set and onMove refuses. A left or right swipe passes the row's adapter position to onSwiped.
 * While the row moves, onChildDraw paints a red rectangle over the area it has uncovered.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** A row swiped sideways is removed: [onSwiped] gets its position. A red band shows where the row moves off. */
class SwipeToDeleteCallback(context: Context, private val onSwiped: (Int) -> Unit) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    private val paint = Paint().apply { color = context.getColor(android.R.color.holo_red_light) }

    override fun onMove(rv: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    /**
     * The position may be NO_POSITION (-1) if the row is no longer bound, and it is passed on as
     * is.
     */
    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = onSwiped(holder.bindingAdapterPosition)

    override fun onChildDraw(
        c: Canvas, rv: RecyclerView, holder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, active: Boolean,
    ) {
        val row = holder.itemView
        // dX > 0 is a right swipe, so the band runs from the row's left edge to left + dX.
        // Otherwise dX is negative and the band runs from right + dX to the right edge. For
        // example, right 1000 and dX -200 give 800 to 1000.
        val (left, right) = if (dX > 0) row.left.toFloat() to row.left + dX else row.right + dX to row.right.toFloat()
        c.drawRect(left, row.top.toFloat(), right, row.bottom.toFloat(), paint)
        // The band is drawn first, so the row, which super draws translated, lies over it.
        super.onChildDraw(c, rv, holder, dX, dY, actionState, active)
    }
}
