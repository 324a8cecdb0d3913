package extensions

import dashboard.filter.option.DashboardFilter

/** A filter's key among the dashboard's: its field and operator. */
val DashboardFilter.key get() = "${field.id}/${operator.key}"
