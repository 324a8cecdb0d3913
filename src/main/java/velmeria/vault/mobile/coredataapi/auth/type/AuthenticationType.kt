package velmeria.vault.mobile.coredataapi.auth.type

/** How the vault's users sign in: with a password, or through the vault's single sign-on. */
sealed interface AuthenticationType {
    companion object {
        /** The type the server names ("basic" or "sso"). */
        fun of(name: String): AuthenticationType = if (name == "sso") SsoAuthenticationType else BasicAuthenticationType
    }
}

object BasicAuthenticationType : AuthenticationType

object SsoAuthenticationType : AuthenticationType
