package taskquery

/** The task list's choices, as the repository imports them. */
typealias FilterState = taskfilter.FilterState
