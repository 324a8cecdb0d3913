package dashboard.api

/** The dashboards' Retrofit service; its endpoints come with the dashboard screens. */
interface DashboardApi
