package velmeria.vault.mobile.util

import android.app.Activity
import android.view.View

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

private class ShowMessageAction(
  @StringRes private val resId: Int,
  private val duration: Int,
  private val allowInfiniteLines: Boolean,
  private val anchorView: View?,
) : (View) -> Snackbar {
  /**
   * Only builds the snackbar. The caller must call show(). The text is resolved from the view's
   * resources at call time.
   */
  override fun invoke(view: View): Snackbar {
    val snackbar = Snackbar.make(view, view.resources.getText(resId), duration)
    snackbar.setAllowInfiniteLines(allowInfiniteLines)
    anchorView?.let { snackbar.setAnchorView(it) }
    return snackbar
  }
}

/** A short message on the activity's content, above [anchor] if given. */
fun Activity.showSnackbar(@StringRes resId: Int, anchor: View?) =
  show(null, ShowMessageAction(resId, Snackbar.LENGTH_SHORT, false, anchor))

/** An error message: shown longer, with all its lines. */
fun Activity.showError(@StringRes resId: Int, anchor: View?) =
  show(null, ShowMessageAction(resId, Snackbar.LENGTH_LONG, true, anchor))
