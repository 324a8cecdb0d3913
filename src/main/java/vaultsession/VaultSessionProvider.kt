package vaultsession

/** The app container's finder, under the package some files import it from. */
typealias VaultSessionProvider = session.VaultSessionProvider
