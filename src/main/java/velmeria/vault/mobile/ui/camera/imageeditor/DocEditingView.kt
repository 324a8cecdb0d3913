package velmeria.vault.mobile.ui.camera.imageeditor

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/** The page being edited; a touch on it is an edit gesture, whose start and end go to the listener. */
class DocEditingView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    interface Listener {
        fun onEditStart()
        fun onEditEnd()
    }

    private var listener: Listener? = null

    fun setOnSwipeListener(listener: Listener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onEditStart()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onEditEnd()
        }
        return true
    }
}
