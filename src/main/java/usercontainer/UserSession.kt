package usercontainer

import container.NavGraphScope

/** The user container; [navGraphScope] is the open vault's container, null until a vault is open. */
interface UserSession {
    val navGraphScope: NavGraphScope?
}
