package kh

/** The vault container, as the e-signature view model imports it. */
typealias NavGraphScope = container.NavGraphScope
