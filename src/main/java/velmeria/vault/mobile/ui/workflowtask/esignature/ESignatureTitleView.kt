/*
 * Header view for e-signature alerts that shows a name and, when set, an email with an icon.
 */
package velmeria.vault.mobile.ui.workflowtask.esignature

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmeria.vault.mobile.limited.R
import databinding.ESignatureTitleViewBinding
import kotlin.properties.Delegates.observable

class ESignatureTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val binding =
        ESignatureTitleViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Reads and writes the text view directly, with no backing field.
     */
    var name: CharSequence
        get() = binding.name.text
        set(value) {
            binding.name.text = value
        }

    /**
     * Null hides both the icon and the email and centers the layout on both axes. Any non-null
     * value, even an empty one, shows them and centers only horizontally.
     */
    var email: CharSequence? by observable(null) { _, _, newEmail: CharSequence? ->
        binding.icEsignature.visibility = if (newEmail == null) View.GONE else View.VISIBLE
        binding.email.apply {
            visibility = if (newEmail == null) View.GONE else View.VISIBLE
            text = newEmail
        }

        binding.linearLayout.gravity =
            if (newEmail == null) Gravity.CENTER else Gravity.CENTER_HORIZONTAL
    }
}
