package sso

/** The activity that runs sign-ins through the company's identity provider. */
interface SsoAuthenticationHost {
    fun ssoAuthenticationRepo(): SsoAuthenticationRepo
}
