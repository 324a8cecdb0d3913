package velmeria.vault.mobile.di.container;

import container.AppContainer;

/** A host that has the app container: the Application, and the activities that pass it on. */
public interface AppContainerProvider {
    AppContainer getAppContainer();
}
