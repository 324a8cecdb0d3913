/*
 * Converts between Android bitmaps and OpenCV Mats and runs each page operation on a Mat: rotate,
 * perspective crop, filters, and JPEG encoding and decoding. Every operation goes from bitmap to
 * an RGBA Mat through toMat, transforms it, and comes back through toBitmap, so both directions
 * share one RGBA byte order. The encode and decode steps switch to the BGR order that OpenCV's
 * codecs use.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import android.graphics.Bitmap
import android.graphics.PointF
import nu.pattern.OpenCV
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfInt
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import velmeria.vault.mobile.ui.camera.DocFilter
import kotlin.math.hypot
import kotlin.math.max

/** The pages' image work, done with OpenCV (org.openpnp's build, which loads its natives from its jar). */
object DocOperationUtil {
    init {
        // Runs once, when the object is first used, so the natives are loaded before any Mat is
        // built.
        OpenCV.loadLocally()
    }

    /** The bitmap's pixels as an RGBA Mat. */
    fun toMat(bitmap: Bitmap): Mat {
        // Android returns the pixels as ARGB ints, row by row.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val bytes = ByteArray(pixels.size * 4)
        // Each ARGB int is split into R, G, B, A bytes, and toByte keeps the low 8 bits:
        // 0xFF336699 gives 0x33, 0x66, 0x99, 0xFF.
        pixels.forEachIndexed { i, p ->
            bytes[4 * i] = (p shr 16).toByte()
            bytes[4 * i + 1] = (p shr 8).toByte()
            bytes[4 * i + 2] = p.toByte()
            bytes[4 * i + 3] = (p ushr 24).toByte()
        }
        return Mat(bitmap.height, bitmap.width, CvType.CV_8UC4).apply { put(0, 0, bytes) }
    }

    /** An RGBA or a gray Mat as a bitmap. */
    fun toBitmap(mat: Mat): Bitmap {
        // A one-channel gray Mat is widened to RGBA first, so the unpacking below always sees four
        // bytes a pixel.
        val rgba = if (mat.channels() == 4) mat else mat.applyFilter { s, d -> Imgproc.cvtColor(s, d, Imgproc.COLOR_GRAY2RGBA) }
        val bytes = ByteArray(rgba.total().toInt() * 4).also { rgba.get(0, 0, it) }
        // Masking with 0xFF undoes the sign extension of Kotlin's signed Byte.
        fun at(i: Int) = bytes[i].toInt() and 0xFF
        val pixels = IntArray(bytes.size / 4) { (at(4 * it + 3) shl 24) or (at(4 * it) shl 16) or (at(4 * it + 1) shl 8) or at(4 * it + 2) }
        return Bitmap.createBitmap(pixels, rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888)
    }

    /** [bitmap] turned clockwise by [degrees] (a multiple of 90). */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // Normalises multiples of 90, negatives included: -90 becomes 270 and turns
        // counterclockwise. 0 and any other value return the bitmap unchanged.
        val code = when ((degrees % 360 + 360) % 360) {
            90 -> Core.ROTATE_90_CLOCKWISE
            180 -> Core.ROTATE_180
            270 -> Core.ROTATE_90_COUNTERCLOCKWISE
            else -> return bitmap
        }
        return toBitmap(toMat(bitmap).applyFilter { s, d -> Core.rotate(s, d, code) })
    }

    /** The quadrilateral [corners] (top left, top right, bottom right, bottom left) of [bitmap], straightened to a rectangle. */
    fun cropBitmap(bitmap: Bitmap, corners: List<PointF>): Bitmap {
        val (tl, tr, br, bl) = corners.map { Point(it.x.toDouble(), it.y.toDouble()) }
        fun length(a: Point, b: Point) = hypot(a.x - b.x, a.y - b.y)
        // Each side of the output takes the longer of its two opposite edges, at least 1 px.
        // Corners (0,0), (100,0), (110,80), (0,80) give width 110 and height about 80.6.
        val width = max(max(length(tl, tr), length(bl, br)), 1.0)
        val height = max(max(length(tl, bl), length(tr, br)), 1.0)
        // Maps the corners in order onto the rectangle's corners, so they must come as top left,
        // top right, bottom right, bottom left.
        val transform = Imgproc.getPerspectiveTransform(
            MatOfPoint2f(tl, tr, br, bl), MatOfPoint2f(Point(0.0, 0.0), Point(width, 0.0), Point(width, height), Point(0.0, height)),
        )
        return toBitmap(toMat(bitmap).applyFilter { s, d -> Imgproc.warpPerspective(s, d, transform, Size(width, height)) })
    }

    fun applyFilter(bitmap: Bitmap, filter: DocFilter): Bitmap {
        val gray = { s: Mat, d: Mat -> Imgproc.cvtColor(s, d, Imgproc.COLOR_RGBA2GRAY) }
        return when (filter) {
            DocFilter.None -> bitmap
            // More contrast, a little darker: paper whiter, ink and colours stronger.
            DocFilter.Color -> toBitmap(toMat(bitmap).applyFilter { s, d -> s.convertTo(d, -1, 1.3, -20.0) })
            // The gray Mat comes back through toBitmap as RGBA with three equal colour channels.
            DocFilter.Grayscale -> toBitmap(toMat(bitmap).applyFilter(gray))
            // A pixel becomes 255 if it is above the Gaussian-weighted mean of its 15×15
            // neighbourhood minus 10, and 0 otherwise. This keeps ink black under uneven lighting.
            DocFilter.BlackWhite -> toBitmap(toMat(bitmap).applyFilter(gray).applyFilter { s, d ->
                Imgproc.adaptiveThreshold(s, d, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 15, 10.0)
            })
        }
    }

    fun encodeJpeg(bitmap: Bitmap): ByteArray = MatOfByte().also {
        // OpenCV's encoder expects BGR, so alpha is dropped and red and blue are swapped before
        // encoding at quality 90.
        Imgcodecs.imencode(".jpg", toMat(bitmap).applyFilter { s, d -> Imgproc.cvtColor(s, d, Imgproc.COLOR_RGBA2BGR) }, it, MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 90))
    }.toArray()

    /** A JPEG or PNG image (or any OpenCV reads) as a bitmap. */
    fun decodeImage(bytes: ByteArray): Bitmap =
        toBitmap(Imgcodecs.imdecode(MatOfByte(*bytes), Imgcodecs.IMREAD_COLOR).applyFilter { s, d -> Imgproc.cvtColor(s, d, Imgproc.COLOR_BGR2RGBA) })
}
