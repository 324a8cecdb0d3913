package velmeria.vault.mobile.common.util

fun interface Provider<T> {
    fun get(): T
}
