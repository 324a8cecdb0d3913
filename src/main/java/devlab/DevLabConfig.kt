package devlab

/** The developer screen is not part of this app: its gate stays off. */
object DevLabConfig {
    fun isEnabled() = false
}
