package velmeria.vault.mobile.ui.util

import androidx.fragment.app.Fragment
import velmeria.vault.mobile.coredataapi.document.DocumentInteractionRequest
import velmeria.vault.mobile.util.requireVaultContainer

/** Asks the open vault whether the user may do what [request] names; no answer counts as no. */
suspend fun Fragment.awaitPermission(request: DocumentInteractionRequest): Boolean =
    requireVaultContainer().libraryService().permission(request.permission).getOrNull() == true
