package velmeria.vault.mobile.ui.document.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import container.NavGraphScope
import errors.ErrorResult
import kotlinx.coroutines.launch
import remote.call
import velmeria.vault.mobile.common.document.DocumentVersionId
import viewmodel.ViewModelContext

/** The document version that document_graph's argument names, loaded once for the graph's screens. */
class DocumentDetailViewModel(scope: NavGraphScope, context: ViewModelContext) : ViewModel() {
    val versionId = DocumentVersionId.parse(context.savedStateHandle["documentVersionId"]!!)

    /** The creators' names, looked up before [documentDetail] is set. */
    val recordNameQuerier = scope.recordNameQuerierFactory().create("user")

    val documentDetail = MutableLiveData<DocumentDetail>()
    val error = MutableLiveData<ErrorResult>()

    /** The section picked in the sections list. */
    val section = MutableLiveData<String>()

    init {
        viewModelScope.launch {
            call {
                context.appComponent.remoteService.documentVersion(
                    scope.session.vault.sessionId, scope.vaultId, versionId.documentId, versionId.major, versionId.minor,
                )
            }.onSuccessSuspend { detail ->
                recordNameQuerier.queryNames(detail.versions.map { it.creatorId }.distinct())
                documentDetail.value = detail
            }.onError { error.value = it }
        }
    }
}
