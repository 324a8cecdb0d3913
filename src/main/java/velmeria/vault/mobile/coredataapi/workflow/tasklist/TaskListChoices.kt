package velmeria.vault.mobile.coredataapi.workflow.tasklist

/** The task list's order. */
enum class TaskListSort { DueDateOldestFirst, DueDateNewestFirst, AssignedDateOldestFirst, AssignedDateNewestFirst }

/** The tasks the list shows, by [value], the status they have ("" for any). */
enum class TaskListStatusFilter(val value: String) { AllTasks(""), AssignedTasks("assigned"), AvailableTasks("available") }
