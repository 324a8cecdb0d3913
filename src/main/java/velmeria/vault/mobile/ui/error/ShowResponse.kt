package velmeria.vault.mobile.ui.error

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import errors.ErrorResult

/** Shows [error]'s text in a snackbar on this view. */
fun View.showResponse(error: ErrorResult) = Snackbar.make(this, error.message(context), Snackbar.LENGTH_LONG).show()

/** Shows the text [resId] in a snackbar on this view, if there is one. */
fun View?.showSnackbarError(@StringRes resId: Int) {
    this?.let { Snackbar.make(it, resId, Snackbar.LENGTH_LONG).show() }
}

/** Shows [error] in a snackbar on [view], or on the activity's content. */
fun FragmentActivity.showSnackbarError(view: View?, error: ErrorResult) =
    (view ?: findViewById(android.R.id.content)).showResponse(error)

/** Shows [text] in a snackbar on [view], or on the activity's content. */
fun FragmentActivity.showSnackbarError(view: View?, text: String) = showSnackbarError(view, ErrorResult.Generic.Message(text))

/** Shows [error] on [view], or on the fragment's view; an [indefinite] one stays until dismissed. */
fun Fragment.showSnackbarError(view: View?, error: ErrorResult, indefinite: Boolean) =
    Snackbar.make(view ?: requireView(), error.message(requireContext()), if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG).show()

fun showSnackbarError(view: View, error: ErrorResult) = view.showResponse(error)
