package container

/** The vault container: what lives as long as the user works in one vault. */
interface NavGraphScope
