package velmeria.vault.mobile.ui.document.sharingsettings.selectrole

import kotlinx.serialization.Serializable

/** A role of the document, as the server lists it; [selected] while it is picked. */
@Serializable
data class RoleItem(val id: Long, val name: String, val selected: Boolean = false)
