package velmeria.vault.mobile.coredataapi.field

/** What a form field holds, and so which input edits it. */
enum class InputType { String, Number, Url, Boolean, Date, DateRange, DaysWith, List }
