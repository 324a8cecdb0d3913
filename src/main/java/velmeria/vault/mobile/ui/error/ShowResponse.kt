package velmeria.vault.mobile.ui.error

import android.view.View
import com.google.android.material.snackbar.Snackbar
import errors.ErrorResult

/** Shows [error]'s text in a snackbar on this view. */
fun View.showResponse(error: ErrorResult) = Snackbar.make(this, error.message(context), Snackbar.LENGTH_LONG).show()
