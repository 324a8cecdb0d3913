package velmeria.vault.mobile.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.snackbar.Snackbar
import com.velmeria.vault.mobile.limited.R

/** Shows and returns the snackbar that [build] makes on [view], or on the activity's content. */
fun Activity.show(view: View?, build: View.() -> Snackbar) =
    (view ?: findViewById(android.R.id.content)).build().also { it.show() }

private val Snackbar.textView: TextView get() = view.findViewById(R.id.snackbar_text)

/** Lets the text take as many lines as it needs. */
fun Snackbar.setAllowInfiniteLines(allow: Boolean) {
    if (allow) textView.maxLines = Int.MAX_VALUE
}

/** Shows [icon] before the text; null removes it. */
fun Snackbar.setIcon(icon: Drawable?) {
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    textView.compoundDrawablePadding = DpUtil.dpToPx(8)
}

fun Snackbar.createIcon(@DrawableRes resId: Int): Drawable = AppCompatResources.getDrawable(context, resId)!!

fun Snackbar.iconDrawable(@DrawableRes resId: Int) = createIcon(resId)

object SnackbarUtils {
    fun show(activity: Activity, @StringRes resId: Int, anchor: View?) = activity.showSnackbar(resId, anchor)

    /** [context] must be an activity. */
    fun showSnackbar(context: Context, @StringRes resId: Int, @DrawableRes iconRes: Int) =
        (context as Activity).showSnackbarSuccess(resId, iconRes)
}
