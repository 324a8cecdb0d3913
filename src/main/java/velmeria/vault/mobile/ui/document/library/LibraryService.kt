/*
 * Fetches a vault's documents from the server and exposes them as a Paging PagingSource. Each call
 * reads the session id fresh through the supplied function. load turns each server page into
 * VaultDocument items plus the key of the next page, or into a LoadResult.Error that carries the
 * server's message text.
 */
package velmeria.vault.mobile.ui.document.library

import androidx.paging.PagingSource
import androidx.paging.PagingState
import errors.ErrorResult
import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.coredataapi.document.VaultDocument

/** A vault's documents on the server, a library view and a page at a time. */
class LibraryService(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    /**
     * A blank query is sent as null, so it behaves like no search. The view type and the sort are
     * sent by their enum names.
     */
    suspend fun documents(query: String?, filter: LibraryFilter, page: Int, size: Int): Response<ErrorResult, RemoteService.DocumentPage> =
        call { remote.documents(sessionId(), vaultId, query?.takeIf(String::isNotBlank), filter.viewType.name, filter.sort.name, page, size) }

    suspend fun permission(permission: String): Response<ErrorResult, Boolean> =
        call { remote.permission(sessionId(), vaultId, permission).granted }

    /** The pages of the library view [filter] for [query]. */
    fun pagingSource(query: String?, filter: LibraryFilter) = object : PagingSource<Int, VaultDocument<*>>() {
        // With no refresh key, every refresh starts again from the first page.
        override fun getRefreshKey(state: PagingState<Int, VaultDocument<*>>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, VaultDocument<*>> {
            // The first load has no key and asks for page 0. Later keys are the server's next
            // value, and a null next ends the list. The previous key is always null, so paging
            // runs forward only.
            val page = params.key ?: 0
            return when (val answer = documents(query, filter, page, params.loadSize)) {
                is Response.Success -> LoadResult.Page(answer.value.items.map { it.toDocument() }, null, answer.value.next)
                is Response.Failure -> LoadResult.Error(IllegalStateException((answer.error as? ErrorResult.Generic.Message)?.text ?: "$answer"))
            }
        }
    }

    private fun RemoteService.Document.toDocument() =
        VaultDocument<Unit>(DocumentVersionId.parse(versionId), name, mimeType, binder, crossLink, placeholder, latest)
}
