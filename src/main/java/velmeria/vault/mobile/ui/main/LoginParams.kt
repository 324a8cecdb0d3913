package velmeria.vault.mobile.ui.main

import java.io.Serializable

/** What the login screen asks for: a user (null: any) and a vault (null: the user's first). */
data class LoginParams(val username: String? = null, val requestedVaultId: Int? = null) : Serializable
