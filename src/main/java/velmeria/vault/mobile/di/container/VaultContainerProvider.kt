package velmeria.vault.mobile.di.container

import container.AppContainer

/** Gives the user and vault containers the app container they are built from. */
interface VaultContainerProvider {
    val appContainer: AppContainer
}
