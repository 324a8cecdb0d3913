package velmeria.vault.mobile.corenetworkimpl.dashboard

import dashboard.api.DashboardApi

/** The dashboards' remote source; its calls come with the dashboard screens. */
class DashboardRemoteDataSourceImpl(val api: DashboardApi)
