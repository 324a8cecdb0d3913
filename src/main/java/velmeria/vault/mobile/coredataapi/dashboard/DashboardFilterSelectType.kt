package velmeria.vault.mobile.coredataapi.dashboard

/** What a list filter picks from, one or several; the names are the server's. */
enum class DashboardFilterSelectType(val isSingleSelect: Boolean) {
    SINGLE_USER(true), MULTI_USER(false), SINGLE_DOCUMENT(true), MULTI_DOCUMENT(false), SINGLE_TEXT(true), MULTI_TEXT(false)
}

/** A filter's operator; the names are the server's. */
enum class FilterOperatorKey { EQUALS, CONTAINS, IN, BETWEEN }
