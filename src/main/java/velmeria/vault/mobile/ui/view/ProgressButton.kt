/*
 * Shows one of two inflated MaterialButtons, primary or secondary, with the same label, and can
 * swap that label for a spinner while work runs. The label is kept in buttonText so showLoading
 * can blank the buttons and hideLoading can put it back. While the spinner is visible,
 * setButtonText only stores the label. Enabled state is mirrored onto both buttons. Init must
 * build binding before it assigns primary, because the flag's callback writes to the bound
 * buttons.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.velmeria.vault.mobile.limited.R
import databinding.ProgressButtonBinding
import delegates.observable

class ProgressButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val binding: ProgressButtonBinding

    /**
     * This is the source of truth for the label, since the buttons' text is blank while loading;
     * getButtonText reads this field.
     */
    private var buttonText: CharSequence? = ""

    /**
     * Exactly one button is visible: true shows the primary one and false the secondary one. The
     * callback runs only on a real change.
     */
    @set:JvmName("setPrimaryState") // frees setPrimary for isPrimary
    private var primary: Boolean by observable(true) { old, new ->
        if (old != new) {
            binding.progressButton.isVisible = new

            binding.progressButtonSecondary.isVisible = !new
        }
    }

    init {
        val root =
            LayoutInflater.from(context).inflate(R.layout.progress_button, this, false)

        // The root is inflated without being attached and then added explicitly, so the lookups
        // below search inside it.
        addView(root)

        val progressButton = ViewBindings.findChildViewById<MaterialButton>(root, R.id.progress_button)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.progress_button)
            )
        val progressButtonSecondary =
            ViewBindings.findChildViewById<MaterialButton>(root, R.id.progress_button_secondary)
                ?: throw NullPointerException(
                    "Missing required view with ID: " +
                        root.resources.getResourceName(R.id.progress_button_secondary)
                )
        val progressIndicator = ViewBindings.findChildViewById<ProgressBar>(root, R.id.progress_indicator)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.progress_indicator)
            )

        binding = ProgressButtonBinding(
            root as FrameLayout,
            progressButton,
            progressButtonSecondary,
            progressIndicator,
        )

        isClickable = true
        isFocusable = true

        context.obtainStyledAttributes(
            attrs, R.styleable.ProgressButton, 0, 0
        ).apply {

            // Indices 0 to 2 refer to R.styleable.ProgressButton. The finally block recycles the
            // attributes even if reading fails.
            try {
                setButtonText(getString(1))

                primary = getBoolean(2, true)

                val enabled =
                    getBoolean(0, true)

                binding.progressButton.apply {
                    text = buttonText

                    isEnabled = enabled

                    // If the attribute kept the default true, the flag's callback never ran, so
                    // visibility is set explicitly on both buttons here.
                    isVisible = primary
                }

                binding.progressButtonSecondary.apply {
                    text = buttonText

                    isEnabled = enabled

                    isVisible = !primary
                }
            } finally {
                recycle()
            }
        }
    }

    /**
     * Enables the button again after loading spinner was shown in [showLoading].
     */
    fun hideLoading() {
        // Restores clickability of this layout and the stored label; without a prior showLoading
        // this only rewrites the same text.
        isClickable = true

        binding.progressButton.text = buttonText

        binding.progressButtonSecondary.text = buttonText

        binding.progressIndicator.isVisible = false
    }

    var isPrimary: Boolean by this::primary

    /**
     * True maps to showLoading and false to hideLoading.
     */
    fun setLoading(loading: Boolean) = if (loading) showLoading() else hideLoading()

    /**
     * Change button to loading state. Button disabled, spinner visible.
     */
    fun showLoading() {
        isClickable = false

        binding.progressButton.text = ""
        binding.progressButtonSecondary.text = ""

        // The spinner tint follows the visible button: orange over the secondary one, white over
        // the primary one.
        if (!isPrimary) {
            binding.progressIndicator.indeterminateDrawable.setTint(context.getColor(R.color.orange_500))
        } else {
            binding.progressIndicator.indeterminateDrawable.setTint(Color.WHITE)
        }

        binding.progressIndicator.isVisible = true
    }

    fun getButtonText(): CharSequence? = buttonText

    fun setAsyncOnClickListener(onClickEvent: () -> Unit) {
        // The listener is set on this layout itself, not on the inner buttons.
        setOnClickListener {
            onClickEvent()
        }
    }

    fun setButtonText(d: CharSequence?) {
        // While the spinner is showing, only buttonText changes, and hideLoading applies it later.
        if (!binding.progressIndicator.isVisible) {
            binding.progressButton.text = d

            binding.progressButtonSecondary.text = d
        }

        buttonText = d
    }

    override fun setEnabled(enabled: Boolean) {
        // Both buttons get the state, since isPrimary can later reveal the one that is hidden now.
        super.setEnabled(enabled)

        binding.progressButton.isEnabled = enabled
        binding.progressButtonSecondary.isEnabled = enabled
    }
}
