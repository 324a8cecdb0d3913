package access

/** Why the vault server refuses the app a vault: the "reason" of its 403 answer. */
sealed interface AccessReason {
    data class Other(val name: String) : AccessReason

    companion object {
        fun of(name: String) = listOf(NoMobileTabs, GeneralRelease).firstOrNull { it.toString() == name } ?: Other(name)
    }
}

/** The vault has no tabs for the mobile app. */
data object NoMobileTabs : AccessReason

/** The vault runs a general release the app does not support. */
data object GeneralRelease : AccessReason
