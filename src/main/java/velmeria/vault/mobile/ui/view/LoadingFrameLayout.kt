/*
 * Wraps its children in a frame that, while loading, shows a progress indicator from an inflated
 * layout, disables itself and consumes every touch. The loading flag drives all three. Its change
 * callback needs loadingIndicator, so init finds that view before it reads the styled attributes.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velmeria.vault.mobile.limited.R
import delegates.observable

class LoadingFrameLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val loadingIndicator: CircularProgressIndicator

    var dimBackground: Boolean = true

    /**
     * The body runs only when the value flips, so assigning the same value again leaves enabled
     * state and visibility untouched.
     */
    var loading: Boolean by observable(false) { old, new ->
        if (old != new) {
            isEnabled = !new

            loadingIndicator.visibility = if (new) {
                VISIBLE
            } else {
                GONE
            }
        }
    }

    @set:JvmName("changeLoading") // setLoading is the setter of loading
    var isLoading: Boolean by this::loading

    init {
        LayoutInflater.from(context).inflate(R.layout.loading_frame_layout, this)

        loadingIndicator = ViewBindings.findChildViewById<CircularProgressIndicator>(this, R.id.loadingIndicator)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.loadingIndicator)
            )

        // The dim drawable is set as foreground whatever the loading state is.
        foreground = AppCompatResources.getDrawable(context, R.drawable.shape_window_dim)

        context.obtainStyledAttributes(
            attrs, R.styleable.LoadingFrameLayout, 0, 0
        ).apply {

            dimBackground = getBoolean(0, true)
            // The default is true, so a layout without this attribute starts in the loading state.
            loading = getBoolean(1, true)


            recycle()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true marks the touch as handled without passing it to children, so nothing
        // inside reacts while loading.
        return if (loading) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }
}
