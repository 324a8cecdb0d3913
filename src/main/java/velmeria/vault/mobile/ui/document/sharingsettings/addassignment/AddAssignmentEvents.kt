package velmeria.vault.mobile.ui.document.sharingsettings.addassignment

import androidx.navigation.NavController
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEvent

/** The add screen's rows and button. */
object SelectRoleClickEvent : SharingSettingEvent
object SelectParticipantClickEvent : SharingSettingEvent
object AddAssignmentClickEvent : SharingSettingEvent

/** The name the add screen calls popBackStack by. */
internal fun NavController.l() = popBackStack()
