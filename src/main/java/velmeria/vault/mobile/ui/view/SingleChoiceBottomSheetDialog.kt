/*
 * Bottom sheet that lets the user pick one key from a list of key–label pairs, with each pair
 * shown as a radio button. Construction binds the inflated layout and sets the title. It then
 * creates one button per item, tagged with its key, optionally with a right-hand icon, and with a
 * localized label when localize is true. Setting selected checks the matching button. The
 * checked-change listener, which receives the dialog itself, is attached only in show.
 */
package velmeria.vault.mobile.ui.view

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.viewbinding.ViewBindings

import com.google.android.material.radiobutton.MaterialRadioButton
import com.velmeria.vault.mobile.limited.R

import databinding.LayoutSingleChoiceDialogBinding

import kotlin.properties.Delegates

import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.document.library.CheckedChangeListener
import velmeria.vault.mobile.ui.util.localizedLabel
import velmeria.vault.mobile.util.DpUtil

internal class SingleChoiceBottomSheetDialog<K : Any>(
    ctx: Context,
    items: List<KeyLabel<K>>,
    title: String,
    rightIcons: Map<K, Int>,
    localize: Boolean,
    onSelected: (K) -> Unit,
) : BaseBottomSheetDialog(ctx, R.layout.layout_single_choice_dialog) {

    internal val onSelected: (K) -> Unit = onSelected

    /**
     * Property initializers run in declaration order. binding must be ready before radioButtons,
     * which adds its buttons to the binding's radio group, and radioGroup below is read after
     * both.
     */
    private val binding: LayoutSingleChoiceDialogBinding = run {
        var missingId = R.id.radio_group
        val radioGroup = ViewBindings.findChildViewById<RadioGroup>(contentView, missingId)
        val rectangle = if (radioGroup != null) {
            missingId = R.id.rectangle
            ViewBindings.findChildViewById<ImageView>(contentView, missingId)
        } else null
        val titleText = if (rectangle != null) {
            missingId = R.id.title_text
            ViewBindings.findChildViewById<TextView>(contentView, missingId)
        } else null
        if (radioGroup == null || rectangle == null || titleText == null) {
            throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(missingId)
            )
        }
        // This assumes the layout's root view is a LinearLayout. Any other root throws a
        // ClassCastException at this cast.
        val newBinding = LayoutSingleChoiceDialogBinding(contentView as LinearLayout, radioGroup, rectangle, titleText)
        titleText.text = title
        newBinding
    }

    private val radioButtons: List<RadioButton> = run {
        val ret = ArrayList<RadioButton>(items.size)

        items.forEach { keyLabel ->
            val wrapper = ContextThemeWrapper(context, R.style.RadioButton)
            val btn = MaterialRadioButton(wrapper, null).apply {
                // Generated IDs are distinct, which lets radioGroup.check address each button by
                // its ID.
                id = View.generateViewId()
                text = if (localize) {
                    localizedLabel(keyLabel.label, wrapper)
                } else {
                    keyLabel.label
                }
                // The key is stored as the tag, and selected later finds the button by comparing
                // tags with equals.
                tag = keyLabel.key
                setButtonDrawable(null)
            }
            val rightIcon = rightIcons[keyLabel.key]?.let { drawable ->
                AppCompatResources.getDrawable(wrapper, drawable)
            }
            // The existing left drawable is kept and the right icon is set. Keys with no entry in
            // rightIcons get no right drawable.
            btn.setCompoundDrawablesWithIntrinsicBounds(
                btn.compoundDrawables[0],
                null,
                rightIcon,
                null
            )
            val params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DpUtil.dpToPx(4)
            }
            (binding.radioGroup as RadioGroup).addView(btn, params)

            ret.add(btn)
        }

        ret
    }

    private val radioGroup = binding.radioGroup as RadioGroup

    /**
     * The handler reacts only when the value changes. first throws NoSuchElementException when no
     * button carries the new key. This includes setting the value back to null, because every tag
     * is a non-null key.
     */
    var selected: K? by Delegates.observable<K?>(null) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            val selectedButton =
                radioButtons.first { radioButton -> radioButton.tag == newValue }
            radioGroup.check(selectedButton.id)
        }
    }

    override fun show() {
        super.show()
        // The listener is attached after super.show(), so a selection set before showing only
        // checks the button and does not reach the listener.
        radioGroup.setOnCheckedChangeListener(CheckedChangeListener(this))
    }

}
