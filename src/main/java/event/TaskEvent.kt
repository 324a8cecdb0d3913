package event

/** What a task's screens and their views send to the task's view model. */
interface TaskEvent

/** What an e-signature dialog hands on: the e-signature token. */
typealias PickerValueClickEvent = String
