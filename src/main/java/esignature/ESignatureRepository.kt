package esignature

import errors.ErrorResult
import kotlinx.serialization.Serializable
import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.esignature.SignatureMethod

/** E-signature tokens of vault [vaultId]'s server, asked with the vault's session. */
class ESignatureRepository(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    /** A token for signing [recordId], the signer verified on the device by [method]. */
    suspend fun requestVerificationToken(recordId: String, method: SignatureMethod): Response<ErrorResult, String> =
        call { remote.eSignatureToken(sessionId(), vaultId, ESignatureRequest(recordId, method.name)).token }

    /** A SAML token for signing [recordId], and the vault's sign-in page that takes it. */
    suspend fun createSAMLToken(recordId: String): Response<ErrorResult, SAMLToken> =
        call { remote.samlToken(sessionId(), vaultId, ESignatureRequest(recordId)) }

    /** The SAML token's state: the e-signature token once the sign-in page signed the user in. */
    suspend fun checkSAMLToken(samlToken: String): Response<ErrorResult, SAMLTokenState> =
        call { remote.samlTokenState(sessionId(), vaultId, samlToken) }
}

@Serializable
data class ESignatureRequest(val recordId: String, val method: String? = null)

@Serializable
data class ESignatureToken(val token: String)

@Serializable
data class SAMLToken(val token: String, val url: String)

@Serializable
data class SAMLTokenState(val eSignatureToken: String? = null)
