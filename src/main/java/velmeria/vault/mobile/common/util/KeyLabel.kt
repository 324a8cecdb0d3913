package velmeria.vault.mobile.common.util

data class KeyLabel<K>(val key: K, val label: String)
