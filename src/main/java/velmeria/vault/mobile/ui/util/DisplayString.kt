package velmeria.vault.mobile.ui.util

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The date as the device's locale writes it in its medium form (e.g. "Jan 10, 2027"). */
fun LocalDate.toDisplayString(): String = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(this)
