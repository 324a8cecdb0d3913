package velmeria.vault.mobile.di.remote;

import remote.RemoteService;

/**
 * The remote component.
 */
public interface RemoteComponent {
    /**
     * Returns an instance of [RemoteService]
     */
    RemoteService getRemoteService();

}
