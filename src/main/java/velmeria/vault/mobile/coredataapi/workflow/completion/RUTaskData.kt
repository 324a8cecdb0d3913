package velmeria.vault.mobile.coredataapi.workflow.completion

import config.ESignatureConfig
import kotlinx.serialization.Serializable
import velmeria.vault.mobile.coredataapi.auth.type.AuthenticationType
import verdict.Verdict

/** What the user did so far on a Read & Understood task: the documents opened. */
data class RUTaskData(val taskId: String, val openedDocuments: OpenedDocuments) {
    @Serializable
    data class OpenedDocuments(val documentVersionIds: List<String> = emptyList())
}

/**
 * The detail of an action on a task, as the server gives it: for completing, the [verdicts] to
 * choose from and who signs ([signer], signing in as [username]) with which [authentication]
 * ("basic" or "sso"), the vault allowing biometrics when [biometric].
 */
@Serializable
data class TaskActionDetail(
    val verdicts: List<Verdict> = emptyList(),
    val signer: String = "",
    val username: String = "",
    val authentication: String = "basic",
    val biometric: Boolean = false,
) {
    /** How the user signs [recordId]; biometrics only when [deviceBiometrics] too. */
    fun eSignatureConfig(recordId: String, deviceBiometrics: Boolean) =
        ESignatureConfig(signer, biometric && deviceBiometrics, AuthenticationType.of(authentication), recordId, username)
}
