/*
 * Creates the dashboard remote data source, giving it a Retrofit implementation of DashboardApi
 * obtained from the remote component.
 */
package dashboard.remote

import dashboard.api.DashboardApi
import velmeria.vault.mobile.corenetworkimpl.dashboard.DashboardRemoteDataSourceImpl
import velmeria.vault.mobile.di.remote.RemoteComponent

class DashboardRemoteDataSourceFactory(remoteComponent: RemoteComponent) {
    val dataSource: DashboardRemoteDataSourceImpl = DashboardRemoteDataSourceImpl(
        api = remoteComponent.retrofitProvider().retrofit().create(DashboardApi::class.java)
    )
}
