package velmeria.vault.mobile.navigation

/** The activity around the screens; a screen of its own, like the login, hides its navigation. */
interface NavigationHost {
    fun hideNavigation()
}
