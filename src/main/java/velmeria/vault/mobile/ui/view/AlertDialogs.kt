/*
 * Builds and shows Material alert dialogs from DialogButton values, each pairing a button text
 * with an optional click listener. Every public entry forwards to AlertDialogs.show, which returns
 * the dialog it has shown.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A dialog button: its text and what a tap does (null: only close). */
class DialogButton(val text: String, val listener: DialogInterface.OnClickListener?) {
    /**
     * Wraps the lambda as the listener through the SAM constructor. The lambda receives the dialog
     * and the pressed button.
     */
    constructor(text: String, onClick: (DialogInterface, Int) -> Unit) : this(text, DialogInterface.OnClickListener(onClick))

    /**
     * For a tap handler that needs neither the dialog nor which button was pressed.
     */
    constructor(text: String, onClick: () -> Unit) : this(text, DialogInterface.OnClickListener { _, _ -> onClick() })

    companion object {
        fun create(text: String) = DialogButton(text, null)
    }
}

/**
 * A View title goes to setCustomTitle. Any other title is cast to CharSequence, which throws when
 * it is not one. A negative button is added only when one is given.
 */
object AlertDialogs {
    /** Shows an alert; [title] is a CharSequence or a View for a custom title. */
    fun show(context: Context, title: Any, message: CharSequence, positive: DialogButton, negative: DialogButton? = null): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .apply { if (title is View) setCustomTitle(title) else setTitle(title as CharSequence) }
            .setMessage(message)
            .setPositiveButton(positive.text, positive.listener)
            .apply { negative?.let { setNegativeButton(it.text, it.listener) } }
            .show()

    /**
     * Shows a dialog with a text title and only a positive button.
     */
    fun showAlertDialog(context: Context, title: CharSequence, message: CharSequence, positiveButton: DialogButton) =
        show(context, title, message, positiveButton)
}

/**
 * Same as AlertDialogs.show for a text title, with an optional negative button.
 */
fun showAlertDialog(context: Context, title: CharSequence, message: CharSequence, positive: DialogButton, negative: DialogButton? = null) =
    AlertDialogs.show(context, title, message, positive, negative)
