package velmeria.vault.mobile.ui.util.recyclerview

import androidx.paging.PagingDataAdapter

/** Runs [onChanged] at each change of the adapter's load states. */
fun PagingDataAdapter<*, *>.addLoadStateChangedListener(onChanged: () -> Unit) = addLoadStateListener { onChanged() }
