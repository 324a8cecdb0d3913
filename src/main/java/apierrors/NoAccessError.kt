package apierrors

/** The server refuses the item to the user. */
object NoAccessError
