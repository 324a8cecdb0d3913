/*
 * Shows an inflated layout as a bottom sheet dialog that closes itself when a LiveData emits, and
 * sizes the sheet to its content when it starts. The content view is inflated at construction and
 * attached in onCreate. observeAndShow ties the dialog's lifetime to the LiveData with a forever
 * observer, which the dismiss listener removes before it calls onDismiss.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velmeria.vault.mobile.limited.R

/**
 *  A bottom sheet dialog showing the given layout as its content
 */
internal open class BaseBottomSheetDialog(
    context: Context,
    @LayoutRes layoutResID: Int
) : BottomSheetDialog(context, DEFAULT_THEME) {

    companion object {
        private const val DEFAULT_THEME = 0
    }

    var onDismiss: (() -> Unit)? = null

    /**
     * Inflated with no parent at construction, so subclasses can look up its child views in their
     * own initializers before onCreate attaches it.
     */
    protected val contentView: View = LayoutInflater.from(context).inflate(layoutResID, null)

    fun observeAndShow(data: LiveData<*>) {
        val dismissObserver = Observer<Any?> {
            dismiss()
        }

        // observeForever has no lifecycle owner, so this observer stays registered until the
        // dismiss listener below removes it.
        data.observeForever(dismissObserver)
        // This replaces any dismiss listener set earlier. onDismiss runs after the observer has
        // been removed.
        setOnDismissListener {
            data.removeObserver(dismissObserver)
            onDismiss?.invoke()
        }
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(contentView)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val bottomSheetBehavior = BottomSheetBehavior.from<View>(it)
            // A peek height equal to the screen height, together with a wrap-content sheet height,
            // makes the sheet open showing all of its content instead of a partly collapsed part.
            bottomSheetBehavior.setPeekHeight(it.context.resources.displayMetrics.heightPixels)
            it.requestLayout()
        }
    }
}
