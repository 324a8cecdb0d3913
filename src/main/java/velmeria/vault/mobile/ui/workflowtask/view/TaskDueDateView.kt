/*
 * Shows a due date either as a status icon or as colored text, chosen by a styled attribute read
 * once at construction. Each dueDate assignment calls refreshState, which classifies the date with
 * State.getInitialState. In ICON mode it then draws an icon via setIcon; in TEXT mode it builds a
 * bold and colored spanned string. mode must be set before dueDate is first assigned, which init
 * guarantees.
 */
package velmeria.vault.mobile.ui.workflowtask.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.velmeria.vault.mobile.limited.R
import delegates.observable
import java.time.LocalDate
import velmeria.vault.mobile.ui.util.toDisplayString

/**
 * Special view used to display a [WorkflowTask]'s due date. The view will change its look
 * depending on the task's due date proximity. The icon will change based to track, to warning, and
 * into error for task's that are nearing or missing their due date.
 */
class TaskDueDateView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    lateinit var mode: Mode

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.TaskDueDateView, 0, 0)
        // The attribute's integer indexes Mode.values(), defaulting to 0, which is ICON; a value
        // outside 0..1 throws.
        val modeIndex = arr.getInteger(0, 0)
        mode = Mode.values()[modeIndex]
        arr.recycle()
    }

    var dueDate: LocalDate? by observable<LocalDate?>(null) { _, _ ->
        refreshState()
    }

    private fun refreshState() {
        val date = dueDate
        val state = State.getInitialState(date)

        when (mode) {
            Mode.ICON -> {
                text = null
                setIcon(state)
            }
            Mode.TEXT -> {
                // Removes any icon left from a previous ICON-mode render.
                setCompoundDrawables(null, null, null, null)

                // A null date shows the no-due-date string, colored as ON_TRACK since
                // getInitialState maps null to that state.
                val dueDateText = date?.toDisplayString()
                    ?: context.getText(R.string.task_no_due_date).toString()
                val formatted = context.getString(R.string.task_due_date, dueDateText)

                val formattedLength = formatted.length
                val dueDateStart = formatted.indexOf(dueDateText)
                val dueDateEnd = dueDateStart + dueDateText.length

                // Everything around the date is bolded while the date itself stays normal weight:
                // with a 20-character string holding a 10-character date at index 5, bold covers
                // 0..5 and 15..20. A span is skipped when the date sits at either end, where its
                // range would be empty.
                text = SpannedString(SpannableStringBuilder().apply {
                    append(formatted)
                    if (dueDateStart != 0) {
                        setSpan(StyleSpan(Typeface.BOLD), 0, dueDateStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (dueDateEnd != formattedLength) {
                        setSpan(StyleSpan(Typeface.BOLD), dueDateEnd, formattedLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    @ColorRes val colorRes = when (state) {
                        State.ON_TRACK -> R.color.task_list_item_due_date_on_track
                        State.WARNING -> R.color.task_list_item_due_date_approaching
                        State.PAST_DUE -> R.color.task_list_item_due_date_passed
                    }
                    val color = ContextCompat.getColor(context, colorRes)
                    val span = ForegroundColorSpan(color)
                    // The color span covers the whole string, on top of the bold spans.
                    setSpan(span, 0, formattedLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                })
            }
        }
    }

    @DrawableRes
    private fun State.icon() = when (this) {
        State.ON_TRACK -> R.drawable.ic_task_on_track
        State.WARNING -> R.drawable.ic_task_warning
        State.PAST_DUE -> R.drawable.ic_task_error
    }

    private fun setIcon(state: State) {
        val icon = AppCompatResources.getDrawable(context, state.icon())
        if (icon != null) {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
            // to a square of the icon size dimension first.
            val iconSize = resources.getDimensionPixelSize(R.dimen.task_due_date_icon_size)
            icon.setBounds(0, 0, iconSize, iconSize)
            // Only the warning icon is tinted; the others keep their drawable colors.
            when (state) {
                State.WARNING -> {
                    DrawableCompat.setTint(icon, resources.getColor(R.color.task_list_item_due_date_approaching, null))
                }
                else -> { }
            }
            setCompoundDrawablesRelative(icon, null, null, null)
        } else {
            setCompoundDrawablesRelative(icon, null, null, null)
        }
    }

    /**
     * Declaration order matters, since the styled integer selects by index: 0 is ICON, 1 is TEXT.
     */
    enum class Mode {
        ICON, TEXT
    }

    enum class State {
        ON_TRACK, WARNING, PAST_DUE;

        companion object {
            // More than four days before the due date the task is on track; after that it warns
            // until the due date has passed.
            fun getInitialState(date: LocalDate?): State {
                val now = LocalDate.now()
                return when {
                    date == null -> ON_TRACK
                    // With today as day D, a due date of D+5 is on track, D+4 through D give
                    // WARNING, and D-1 gives PAST_DUE.
                    date.minusDays(4).isAfter(now) -> ON_TRACK
                    date.isBefore(now) -> PAST_DUE
                    else -> WARNING
                }
            }
        }
    }
}
