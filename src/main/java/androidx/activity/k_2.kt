package androidx.activity

import android.graphics.Rect
import android.view.View

import kotlin.math.ceil

/**
 * Packs the provided [x] and [y] components to a [Long] value, [x] in the high 32 bits
 * and [y] in the low 32 bits.
 */
fun a(x: Float, y: Float): Long {
	val xInt = x.toBits().toLong()
	val yInt = y.toBits().toLong()
	// The mask stops sign extension. A y with the sign bit set, such as -1f, would otherwise fill
	// the high 32 bits and erase x. For x=1f and y=2f the result is 0x3F800000_40000000.
	return xInt shl 32 or (yInt and 0xFFFFFFFF)
}

/**
 * Packs the provided [width] and [height] components to a [Long] value, [width] in the
 * high 32 bits and [height] in the low 32 bits.
 */
fun b(width: Float, height: Float): Long {
	val widthInt = width.toBits().toLong()
	val heightInt = height.toBits().toLong()
	return widthInt shl 32 or (heightInt and 0xFFFFFFFF)
}

fun View.d(): Rect {
	val rect = Rect()
	getGlobalVisibleRect(rect)

	return rect
}

/**
 * Compute the ceil integer value of a float.
 */
fun Float.e(): Int {
	// Rounds up toward positive infinity: 2.1f gives 3, and -2.1f gives -2.
	return ceil(this.toDouble()).toFloat().toInt()
}

/**
 * Comparison of two packed values:
 * 1) Values whose low 32 bits are not zero come before values whose low 32 bits are zero.
 * 2) Otherwise the floats in the high 32 bits are compared.
 */
fun f(a: Long, b: Long) = when {
	(a.s() != b.s()) -> if (a.s()) -1 else 1
	else -> Math.signum(a.m() - b.m()).toInt()
}

/**
 * Reads the high 32 bits, which hold x or width as packed by a and b.
 */
fun Long.m(): Float = Float.fromBits(
	(this shr 32).toInt()
)

/**
 * Returns 1 if the value is positive, -1 otherwise.
 */
fun o(v: Long): Int = when (v > 0) {
	// Zero is not positive, so o(0) returns -1.
	true -> 1
	false -> -1
}

/**
 * Only the low 32 bits are tested. A -0f there has bits 0x80000000, so it counts as nonzero.
 */
fun Long.s(): Boolean = (this and 0xFFFFFFFF).toInt() != 0
