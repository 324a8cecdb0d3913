package velmeria.vault.mobile.ui.util

import kotlinx.serialization.json.internal.q_2
import androidx.fragment.app.Fragment
import velmeria.vault.mobile.coredataapi.document.DocumentInteractionRequest

/** Asks the open vault whether the user may do what [request] names; no answer counts as no. */
suspend fun Fragment.awaitPermission(request: DocumentInteractionRequest): Boolean =
    q_2.q(this).libraryService().permission(request.permission).getOrNull() == true
