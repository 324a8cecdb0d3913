package velmeria.vault.mobile.common.util

/** Serializable, so that lists of them travel as navigation arguments. */
data class KeyLabel<K>(val key: K, val label: String) : java.io.Serializable
