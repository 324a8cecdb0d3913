/*
 * Lays out one dashboard filter row: a title made of the object name, an arrow icon and the field
 * name, plus the operator text, a frame hosting the filter's input view and a switch for optional
 * filters. The first init block inflates the layout and builds the binding, and the lazy view
 * properties read that binding in the second init block, so the two blocks must stay in that
 * order. The switch drives both applyInputState and skipped, keeping skipped the opposite of its
 * checked state.
 */
package velmeria.vault.mobile.ui.dashboard.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeria.vault.mobile.limited.R
import databinding.DashboardFilterViewBinding
import velmeria.vault.mobile.ui.view.SizedImageSpan
import velmeria.vault.mobile.util.DpUtil

class DashboardFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0,
    val uniqueKey: String, fieldName: String, objName: String, operatorName: String, inputSwitchVisible: Boolean,
        skipped: Boolean,
    inputViewFactory: (Context) -> View) :
    ConstraintLayout(context, null, defStyleAttr) {

    /**
     * True while the filter is switched off; the switch listener keeps it updated.
     */
    var skipped = skipped

    /** A dashboard filter's row: [fieldName] is "Object.field", shown as "Object ▸ [fieldLabel]"; an optional filter gets the switch, off unless [defaultValue]. */
    constructor(
        context: Context, id: String, fieldName: String, fieldLabel: String, operatorValue: String, isOptional: Boolean, defaultValue: Boolean,
        inputViewFactory: (Context) -> View,
    ) : this(context, null, 0, id, fieldLabel, fieldName.substringBefore('.'), operatorValue, isOptional, isOptional && !defaultValue, inputViewFactory)

    private val binding: DashboardFilterViewBinding

    init {
        // The layout is inflated without attaching and then added, so its root becomes this view's
        // only child.
        val view = LayoutInflater.from(context).inflate(R.layout.dashboard_filter_view, this, false)
        addView(view)

        // Every child of the inflated layout is required; the first missing one is reported
        val foundFieldNameView = ViewBindings.findChildViewById<TextView>(view, R.id.field_name_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.field_name_view))
        val foundInputParentView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.input_parent_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.input_parent_view))
        val foundInputSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, R.id.input_switch)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.input_switch))
        val foundOperatorView = ViewBindings.findChildViewById<TextView>(view, R.id.operator_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.operator_view))

        // The inflated root must be a ConstraintLayout, or the cast throws.
        binding = DashboardFilterViewBinding(view as ConstraintLayout, foundFieldNameView, foundInputParentView,
            foundInputSwitch, foundOperatorView)
    }

    private val inputParentView: FrameLayout by lazy { binding.inputParentView }
    private val fieldNameView: TextView by lazy { binding.fieldNameView }
    private val operatorView: TextView by lazy { binding.operatorView }

    private val inputSwitch: SwitchMaterial by lazy { binding.inputSwitch }

    init {
        val objNameLength = objName.length
        val title = "$objName $fieldName"
        val titleSpannable = SpannableString(title)

        // Arrow icon placed on the space between the object name and the field name
        val arrowDrawable = SizedImageSpan(context, R.drawable.library_page_right_arrow,
            DpUtil.dpToPx(10), DpUtil.dpToPx(10))
        // Example: objName "Account" and fieldName "Name" give "Account Name", and the span covers
        // index 7 to 8, the single space, which is drawn as a 10 dp arrow.
        titleSpannable.setSpan(arrowDrawable, objNameLength, objNameLength+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        fieldNameView.text = titleSpannable
        operatorView.text = operatorName
        inputSwitch.isVisible = inputSwitchVisible
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = DpUtil.dpToPx(0)
        layoutParams.bottomMargin = DpUtil.dpToPx(0)
        layoutParams.leftMargin = DpUtil.dpToPx(0)
        layoutParams.rightMargin = DpUtil.dpToPx(0)
        inputParentView.addView(inputViewFactory.invoke(context), layoutParams)

        // Registered before isChecked is set below, so the initial check also updates skipped.
        inputSwitch.setOnCheckedChangeListener { _, checked ->
            applyInputState(checked)
            this.skipped = !checked
        }

        // A non-optional filter arrives with skipped false, so its hidden switch is checked and
        // its input shown.
        inputSwitch.isChecked = !this.skipped

        // Needed because the listener fires only when isChecked actually changes; a switch already
        // in the target state would otherwise leave the views unset.
        applyInputState(inputSwitch.isChecked)
    }

    /**
     * Unchecked hides the input and the operator and disables the title; checked reverses all
     * three.
     */
    fun applyInputState(checked: Boolean) {
        inputParentView.isVisible = checked
        operatorView.isVisible = checked
        fieldNameView.isEnabled = checked
    }
}
