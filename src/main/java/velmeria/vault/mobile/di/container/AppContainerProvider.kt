package velmeria.vault.mobile.di.container

import container.AppContainer

interface AppContainerProvider {
    fun getAppContainer(): AppContainer
}
