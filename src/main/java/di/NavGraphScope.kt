package di

/** The vault container, as some files import it. */
typealias NavGraphScope = container.NavGraphScope
