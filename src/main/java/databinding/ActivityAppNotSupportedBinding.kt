/*
 * Inflates the not-supported screen and holds its root and its update button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

/** The not-supported screen (activity_app_not_supported). */
class ActivityAppNotSupportedBinding(private val rootView: View, val updateButton: Button) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates with no parent, so the returned view is the layout's own root and is not
         * attached anywhere yet.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflater.inflate(R.layout.activity_app_not_supported, null).let {
            ActivityAppNotSupportedBinding(it, it.findViewById(R.id.update_button))
        }
    }
}
