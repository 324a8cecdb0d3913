package velmeria.vault.mobile.di.remote;

import remote.RemoteService;
import remote.RetrofitProvider;

/**
 * The remote component.
 */
public interface RemoteComponent {
    /**
     * Returns an instance of [RemoteService]
     */
    RemoteService getRemoteService();

    RetrofitProvider retrofitProvider();

}
