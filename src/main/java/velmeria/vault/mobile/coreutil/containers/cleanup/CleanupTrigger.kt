/*
 * Lists the two cleanup triggers: a new user and a logout.
 */
package velmeria.vault.mobile.coreutil.containers.cleanup

enum class CleanupTrigger { NEW_USER, LOGOUT }
