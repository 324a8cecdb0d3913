@file:JvmName("k_2")

package androidx.activity

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.media.ImageReader
import android.os.Build
import android.view.View

import androidx.compose.runtime.f0_2
import androidx.compose.ui.graphics.o0_2
import androidx.compose.ui.graphics.p0_2
import androidx.compose.ui.layout.i_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.InspectableValueKt
import androidx.compose.ui.text.input.TextFieldValue
import androidx.fragment.app.Fragment
import androidx.lifecycle.m_2
import androidx.lifecycle.s0_2
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import s0.c_2

import w.y_2

import xc.l_2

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

/**
 * Builds a rectangle from a packed offset, giving the left and top edges, and a packed size.
 */
fun c(offset: Long, size: Long): c_2 {
	return c_2(
		s0.b_2.c(offset),
		s0.b_2.d(offset),
		s0.b_2.c(offset) + s0.f_2.e(size),
		s0.b_2.d(offset) + s0.f_2.c(size)
	)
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
 * Return the scaling factor from the first size's height to the second size's height.
 */
fun g(first: Long, second: Long) = s0.f_2.c(second) / s0.f_2.c(first)

/**
 * Return the scaling factor from the first size's width to the second size's width.
 */
fun h(first: Long, second: Long) = s0.f_2.e(second) / s0.f_2.e(first)

fun c_2.i(offset: Long): Boolean {
	// Both ranges include their ends, so points on the right and bottom edges count as inside.
	return s0.b_2.c(offset) in (this.a..this.c) &&
		s0.b_2.d(offset) in (this.b..this.d)
}

fun j(width: Int, height: Int, format: Int, maxImages: Int): y_2 {
	val imageReader = ImageReader.newInstance(width, height, format, maxImages)
	return androidx.camera.core.c_2(imageReader)
}

/**
 * Returns the owner's default creation extras, or the empty extras if it has none.
 */
fun s0_2.k(): s2.a_2 = if (this is m_2) {
	this.defaultViewModelCreationExtras
} else {
	s2.a_2.a_3.b
}

fun Fragment.l(): NavController {
	return NavHostFragment.h(this)
}

/**
 * Reads the high 32 bits, which hold x or width as packed by a and b.
 */
fun Long.m(): Float = Float.fromBits(
	(this shr 32).toInt()
)

/**
 * Returns the [f0_2] of this context, throwing if none is present.
 */
fun kotlin.coroutines.e_2.n(): f0_2 =
	get(f0_2.b_2.c)
		?: error(
			"A MonotonicFrameClock is not available in this CoroutineContext. " +
			"Callers should supply an appropriate MonotonicFrameClock using withContext."
		)

/**
 * Returns 1 if the value is positive, -1 otherwise.
 */
fun o(v: Long): Int = when (v > 0) {
	// Zero is not positive, so o(0) returns -1.
	true -> 1
	false -> -1
}

fun p(value: TextFieldValue): androidx.compose.ui.text.a_2 {
	return value.a.subSequence(
		androidx.compose.ui.text.r_2.g(value.b),
		androidx.compose.ui.text.r_2.f(value.b)
	)
}

fun q(value: TextFieldValue, length: Int): androidx.compose.ui.text.a_2 {
	// Takes up to length characters after the selection end, clamped to the text length.
	return value.a.subSequence(
		androidx.compose.ui.text.r_2.f(value.b),
		min(androidx.compose.ui.text.r_2.f(value.b) + length, value.a.c.length)
	)
}

fun r(value: TextFieldValue, length: Int): androidx.compose.ui.text.a_2 {
	// Takes up to length characters before the selection start, clamped at 0. For a start of 3 and
	// a length of 5 this gives the range 0 to 3.
	return value.a.subSequence(
		max(0, androidx.compose.ui.text.r_2.g(value.b) - length),
		androidx.compose.ui.text.r_2.g(value.b)
	)
}


fun t(
	a: androidx.compose.foundation.text.selection.h_2?,
	b: androidx.compose.foundation.text.selection.h_2?
): androidx.compose.foundation.text.selection.h_2? {
	val result = when {
		// If one side is null the other is returned; if both are null the result is null.
		a == null -> b
		b == null -> a
		else -> if (a.c) {
			androidx.compose.foundation.text.selection.h_2.a(a, b.a, null, false, 6)
		} else {
			androidx.compose.foundation.text.selection.h_2.a(a, null, b.b, false, 5)
		}
	}

	return result
}

/**
 * Combines this modifier with an element that wraps [block].
 */
fun androidx.compose.ui.e_2.u(
	block: l_2<in x0.b_2, Boolean>
): androidx.compose.ui.e_2 {
	return InspectableValueKt.a(this, InspectableValueKt.a, x0.e_2(block, null))
}

fun v(id: Int, composer: androidx.compose.runtime.d_2): String {
	// Read only for its effect on the composer; the value is not used
	composer.y(AndroidCompositionLocals_androidKt.a)
	val context: Context = composer.y(AndroidCompositionLocals_androidKt.b)
	val resources: Resources = context.resources
	val value: String = resources.getString(id)
	return value
}

fun w(tileMode: Int): android.graphics.Shader.TileMode {
	return when {
		o0_2.a(tileMode, 0) -> android.graphics.Shader.TileMode.CLAMP
		o0_2.a(tileMode, 1) -> android.graphics.Shader.TileMode.REPEAT
		o0_2.a(tileMode, 2) -> android.graphics.Shader.TileMode.MIRROR
		// Mode 3 maps through p0_2 only on API 31 and above, and falls back to CLAMP on older
		// versions.
		o0_2.a(tileMode, 3) -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			p0_2.a.b()
		} else {
			android.graphics.Shader.TileMode.CLAMP
		}
		else -> android.graphics.Shader.TileMode.CLAMP
	}
}

/**
 * Returns the bounds of this layout, with both corners mapped through [i_2.I].
 */
fun i_2.x(): c_2 {
	val bounds = e.a_2.j(this)
	val boundsStart = this.I(bounds.e())
	val boundsEnd = this.I(
		e.k_2.b(
			bounds.c,
			bounds.d
		)
	)

	return c_2(
		s0.b_2.c(boundsStart),
		s0.b_2.d(boundsStart),
		s0.b_2.c(boundsEnd),
		s0.b_2.d(boundsEnd)
	)
}

/**
 * Only the low 32 bits are tested. A -0f there has bits 0x80000000, so it counts as nonzero.
 */
fun Long.s(): Boolean = (this and 0xFFFFFFFF).toInt() != 0
