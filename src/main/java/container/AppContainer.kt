package container

import usercontainer.UserSession

/** The app's container: what lives as long as the app. The app's start creates it. */
interface AppContainer {
    /** The signed-in user's container, null while nobody is signed in. */
    val userSession: UserSession?

    fun vaultContainerProvider(): UserSession? = userSession
}
