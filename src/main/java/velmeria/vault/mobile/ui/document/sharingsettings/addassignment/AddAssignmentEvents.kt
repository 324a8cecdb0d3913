/*
 * Singleton click events, each a SharingSettingEvent, for picking a role, picking a participant
 * and adding the assignment.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.addassignment

import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEvent

/** The add screen's rows and button. */
object SelectRoleClickEvent : SharingSettingEvent
object SelectParticipantClickEvent : SharingSettingEvent
object AddAssignmentClickEvent : SharingSettingEvent
