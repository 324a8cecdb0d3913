/*
 * Helpers for marking selected labels and running a filter into a new OpenCV Mat.
 */
package velmeria.vault.mobile.ui.camera.imageeditor

import org.opencv.core.Mat

fun markIfSelected(isSelected: Boolean, text: CharSequence?): CharSequence? {
    return if (isSelected) {
        // A null text becomes "null*".
        text.toString() + "*"
    } else {
        text
    }
}

fun Mat.applyFilter(filter: (Mat, Mat) -> Unit): Mat {
    val dest = Mat()
    filter(this, dest)
    return dest
}
