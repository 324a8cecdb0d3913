/*
 * Builds a Snackbar with a fixed message, duration, line setting and optional icon for whatever
 * view it is given. showSnackbarSuccess resolves the string at once and hands the action to show
 * with a null first argument, always with the short duration and the line limit on.
 */
package velmeria.vault.mobile.util

import android.app.Activity
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

private class ShowSnackbarAction(
  private val message: String,
  private val duration: Int,
  private val allowInfiniteLines: Boolean,
  private val drawable: Int?,
) : (View) -> Snackbar {
  override fun invoke(view: View): Snackbar {
    val snackbar = Snackbar.make(view, message, duration)
    snackbar.setAllowInfiniteLines(allowInfiniteLines)
    drawable?.let { snackbar.setIcon(snackbar.createIcon(it)) }
    return snackbar
  }
}

/** A short message with an icon on the activity's content. */
fun Activity.showSnackbarSuccess(@StringRes resId: Int, @DrawableRes iconRes: Int) =
  show(null, ShowSnackbarAction(getString(resId), Snackbar.LENGTH_SHORT, false, iconRes))
