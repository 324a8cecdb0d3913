// Stand-in for sign-in through a company's identity provider (SSO), which can't be had here:
// the app signs in on the vault server with a password only.
package sso

class SsoAuthenticationRepo
