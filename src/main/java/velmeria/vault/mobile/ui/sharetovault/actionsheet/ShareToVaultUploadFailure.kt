/*
 * Serializable record of a failed share-to-vault upload, holding its failure category and the
 * affected item strings.
 */
package velmeria.vault.mobile.ui.sharetovault.actionsheet

import kotlinx.serialization.Serializable

@Serializable
data class ShareToVaultUploadFailure(
    val type: Type,
    val errorItems: List<String>
) {
    enum class Type {
        ActionErr,
        ValidationErr,
        TooLargeErr,
        Unknown
    }
}
