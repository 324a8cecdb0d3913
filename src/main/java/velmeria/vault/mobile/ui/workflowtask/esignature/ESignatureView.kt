/*
 * Vertical, horizontally centered block that shows a signer's name, username and date. Each
 * nullable property writes its new value straight into its own text view whenever it is set.
 */
package velmeria.vault.mobile.ui.workflowtask.esignature

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.velmeria.vault.mobile.limited.R
import databinding.ESignatureViewBinding
import kotlin.properties.Delegates.observable

class ESignatureView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {
    private val binding: ESignatureViewBinding =
        ESignatureViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set on this layout after its children are inflated, so those children are arranged
     * vertically and centered.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    var name: CharSequence? by observable(null) { _, _, newName: CharSequence? ->
        binding.name.text = newName
    }

    var username: CharSequence? by observable(null) { _, _, newUsername: CharSequence? ->
        binding.username.text = newUsername
    }

    var date: CharSequence? by observable(null) { _, _, newDate: CharSequence? ->
        binding.date.text = newDate
    }
}
