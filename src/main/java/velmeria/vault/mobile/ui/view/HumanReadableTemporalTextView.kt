package velmeria.vault.mobile.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import velmeria.vault.mobile.ui.util.toTextFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.Temporal
import java.time.temporal.UnsupportedTemporalTypeException

/**
 * A subclass of [TextView] which can display human readable text based on a given [Temporal].
 *
 * [Temporal] types supported are: [LocalDate] and [Instant].
 */
class HumanReadableTemporalTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(
    context,
    attrs,
    0
) {
    /**
     * Setting this also sets the text. The field is stored before the type check, so an
     * unsupported type is kept even though the setter throws.
     */
    var date: Temporal? = null
        set(value) {
            field = value

            // Example: tomorrow gives a Duration of plus 24 hours, yesterday minus 24 hours, and
            // today gives zero.
            text = when (value) {
                null -> null

                // A Duration needs time-based units, so both dates are taken at the start of the day
                is LocalDate -> Duration.between(LocalDate.now().atStartOfDay(), value.atStartOfDay())
                    .toTextFormat(context)

                is Instant -> value.toTextFormat(context)
                else -> throw UnsupportedTemporalTypeException(
                    "Does not support this type of Temporal: ${value::class}"
                )
            }
        }
}
