/*
 * Compound view that shows an icon, a label and an arrow, filled from a layout and from styled XML
 * attributes. The constructor inflates the layout into this view and builds a view binding from
 * the three child views. It then sets the background and applies the icon and text attributes. The
 * icon and text properties afterwards read and write those same child views.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.velmeria.vault.mobile.limited.R

import databinding.LayoutFilterViewBinding

internal open class FilterView : ConstraintLayout {

    private val binding: LayoutFilterViewBinding

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        ctx,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_filter_view, this)

        // missingId always holds the last ID looked up. Each lookup runs only if the previous one
        // succeeded, so the exception names the first child that is missing.
        var missingId = R.id.arrow
        val arrow = ViewBindings.findChildViewById<ImageView>(this, missingId)
        val icon = if (arrow != null) {
            missingId = R.id.icon
            ViewBindings.findChildViewById<ImageView>(this, missingId)
        } else null
        val text = if (icon != null) {
            missingId = R.id.text
            ViewBindings.findChildViewById<TextView>(this, missingId)
        } else null
        if (arrow == null || icon == null || text == null) {
            throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
        }

        binding = LayoutFilterViewBinding(this, arrow, icon, text)

        setBackgroundResource(R.drawable.bg_filter_view)

        // Index 0 of R.styleable.FilterView holds the icon drawable and index 1 holds the text.
        // Either may be null when the attribute is not set.
        val styledAttributes: TypedArray =
            ctx.obtainStyledAttributes(attrs, R.styleable.FilterView, 0, 0)
        icon.setImageDrawable(styledAttributes.getDrawable(0))
        text.text = styledAttributes.getString(1)
        // The TypedArray is returned for reuse here, so it must not be read after this line.
        styledAttributes.recycle()
    }

    /**
     * The getter returns the image view's current drawable, which is null when none is set.
     */
    var icon: Drawable?
        set(value) {
            (binding.icon as ImageView).setImageDrawable(value)
        }
        get() = (binding.icon as ImageView).drawable

    /**
     * The getter never returns null: an unset or cleared label reads back as an empty string.
     */
    var text: String?
        set(value) {
            (binding.text as TextView).text = value
        }
        get() = (binding.text as TextView).text.toString()
}
