package velmeria.vault.mobile.common.response

/** The value of a successful call that returns nothing. */
object NoData
