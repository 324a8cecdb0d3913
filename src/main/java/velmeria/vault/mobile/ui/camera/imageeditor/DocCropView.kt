package velmeria.vault.mobile.ui.camera.imageeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * A page with its four crop corners (top left, top right, bottom right, bottom left, in the
 * image's pixels), each dragged by touch; the image fits the view.
 */
class DocCropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var image: Bitmap? = null
    private var corners = mutableListOf<PointF>()
    private var dragged = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.CYAN; strokeWidth = 4f; style = Paint.Style.STROKE }
    private val touchRadius = 32 * resources.displayMetrics.density

    /** Shows [page] with [pageCorners], or with its own corners when uncropped. */
    fun setPage(page: Bitmap, pageCorners: List<PointF>?) {
        image = page
        val w = page.width.toFloat()
        val h = page.height.toFloat()
        corners = (pageCorners ?: listOf(PointF(0f, 0f), PointF(w, 0f), PointF(w, h), PointF(0f, h))).map { PointF(it.x, it.y) }.toMutableList()
        invalidate()
    }

    private val scale get() = image?.let { min(width / it.width.toFloat(), height / it.height.toFloat()) } ?: 1f
    private val left0 get() = (width - (image?.width ?: 0) * scale) / 2
    private val top0 get() = (height - (image?.height ?: 0) * scale) / 2

    /** A point of the image in the view's coordinates. */
    fun toView(p: PointF) = PointF(left0 + p.x * scale, top0 + p.y * scale)

    override fun onDraw(canvas: Canvas) {
        val page = image ?: return
        canvas.drawBitmap(page, null, RectF(left0, top0, left0 + page.width * scale, top0 + page.height * scale), null)
        val shown = corners.map(::toView)
        canvas.drawPath(Path().apply { moveTo(shown[0].x, shown[0].y); shown.drop(1).forEach { lineTo(it.x, it.y) }; close() }, paint)
        shown.forEach { canvas.drawCircle(it.x, it.y, touchRadius / 2, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (image == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragged = corners.map(::toView).withIndex()
                .filter { hypot(it.value.x - event.x, it.value.y - event.y) <= touchRadius }
                .minByOrNull { hypot(it.value.x - event.x, it.value.y - event.y) }?.index ?: -1
            MotionEvent.ACTION_MOVE -> if (dragged >= 0) {
                corners[dragged] = PointF((event.x - left0) / scale, (event.y - top0) / scale)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragged = -1
        }
        return dragged >= 0 || event.actionMasked != MotionEvent.ACTION_DOWN
    }

    /** The corners lie on the image and make a convex quadrilateral, turning the same way as the image's own. */
    fun hasValidCropArea(): Boolean {
        val page = image ?: return false
        if (corners.any { it.x < 0 || it.y < 0 || it.x > page.width || it.y > page.height }) return false
        return corners.indices.all { i ->
            val a = corners[i]
            val b = corners[(i + 1) % 4]
            val c = corners[(i + 2) % 4]
            (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) > 0
        }
    }

    fun cropPage(): List<PointF> = corners.map { PointF(it.x, it.y) }
}
