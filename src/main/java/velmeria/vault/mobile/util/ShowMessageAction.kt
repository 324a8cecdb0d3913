package velmeria.vault.mobile.util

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
