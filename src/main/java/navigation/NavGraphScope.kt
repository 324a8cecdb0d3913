package navigation

/** The vault container, as the task list's dialog imports it. */
typealias NavGraphScope = container.NavGraphScope
