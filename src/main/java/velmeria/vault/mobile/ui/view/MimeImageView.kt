package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import velmeria.vault.mobile.util.MimeOptions
import velmeria.vault.mobile.util.MimeUtil

/**
 * A subclass of [AppCompatImageView] which can display an icon for a given mime-type.
 */
class MimeImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(
    context,
    attrs,
    0
) {

    /**
     * Each call replaces the drawable with the icon MimeUtil picks for these options.
     */
    var type = MimeOptions(null)
        set(mimeOptions) {
            field = mimeOptions
            setImageDrawable(MimeUtil.getIcon(context, mimeOptions))
        }
}
