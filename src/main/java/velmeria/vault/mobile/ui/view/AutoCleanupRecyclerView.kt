package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** Drops its adapter when detached from the window, so the adapter does not outlive the view. */
class AutoCleanupRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        adapter = null
    }
}
