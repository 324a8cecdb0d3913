package velmeria.vault.mobile.ui.util

import android.content.Context
import com.velmeria.vault.mobile.limited.R
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.Temporal

/** Relative day text for a date or a date-time: today, tomorrow, yesterday, in N days, N days ago. */
object TemporalTextFormatter {
    fun format(temporal: Temporal, context: Context): String {
        val date = if (temporal is Instant) temporal.atZone(ZoneId.systemDefault()).toLocalDate() else LocalDate.from(temporal)
        return Duration.between(LocalDate.now().atStartOfDay(), date.atStartOfDay()).toTextFormat(context)
    }
}

fun Instant.toTextFormat(context: Context) = TemporalTextFormatter.format(this, context)

/** Whole days of this duration, from today, as text. */
fun Duration.toTextFormat(context: Context): String = when (val days = toDays()) {
    0L -> context.getString(R.string.today)
    1L -> context.getString(R.string.tomorrow)
    -1L -> context.getString(R.string.yesterday)
    else -> if (days > 0) context.getString(R.string.in_days, days) else context.getString(R.string.days_ago, -days)
}
