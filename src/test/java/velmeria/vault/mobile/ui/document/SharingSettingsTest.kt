/*
 * Tests a document's sharing-settings list and the adding of an assignment to it. openSettings
 * stores a session and launches, waits for vault 7, and opens the viewer for version 101_1_0. It
 * then taps the sharing entry and finishes once three settings rows show. addAssignment walks the
 * add screen: a role from a filtered list, then a participant from a search, each confirmed by
 * going back, then the add button once it is enabled. The settings helper renders each row as
 * "name: role" so tests can compare ordered lists.
 */
package velmeria.vault.mobile.ui.document

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest

/** A document's sharing settings, from the document screen against the stand-in; alex opens Protocol A (document 101) in vault 7. */
class SharingSettingsTest : AppTest() {
    /**
     * Only the children currently attached to the RecyclerView, or an empty list when it isn't
     * shown.
     */
    private fun rows(list: Int) = activity.findViewById<RecyclerView>(list)?.children?.toList().orEmpty()

    /**
     * Each row becomes "name: role", built from its name and role views.
     */
    private fun settings() = rows(R.id.sharing_setting_list).map { "${it.findViewById<TextView>(R.id.name).text}: ${it.findViewById<TextView>(R.id.role).text}" }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun openSettings() {
        storeSession()
        launch()
        until { container.userSession?.navGraphScope?.vaultId == 7 && navController.currentDestination?.id != R.id.loginFragment }
        navController.navigate(R.id.toDocumentViewer, bundleOf("documentVersionId" to "101_1_0"))
        until { activity.findViewById<TextView>(R.id.document_name)?.text == "Protocol A" }
        click(R.id.document_sharing)
        until { settings().size == 3 }
    }

    /** On the add screen: picks the role that [roleFilter] leaves, then the participant that [search] finds, then adds. */
    private fun addAssignment(roleFilter: String, search: String) {
        // The add action sits in the options menu, so it is clicked through Robolectric's activity
        // shadow.
        shadowOf(activity).clickMenuItem(R.id.menu_add)
        until { navController.currentDestination?.id == R.id.sharingSettingAddAssignmentFragment && activity.findViewById<View>(R.id.select_role) != null }
        click(R.id.select_role)
        // The unfiltered role list has 4 entries; the search that follows must leave exactly one.
        until { rows(R.id.role_list).size == 4 }
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery(roleFilter)
        until { rows(R.id.role_list).size == 1 }
        rows(R.id.role_list).single().performClick()
        // Back returns from the role picker to the add screen, which must show the participant
        // selector before the next step.
        activity.onBackPressedDispatcher.onBackPressed()
        until { activity.findViewById<View>(R.id.select_participant) != null }
        click(R.id.select_participant)
        // The participant picker opens with the nothing-searched message, and results show only
        // after a query is typed.
        until { activity.findViewById<TextView>(R.id.participant_empty)?.text == activity.getString(R.string.sharing_participant_nothing_searched) }
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery(search)
        until { rows(R.id.participant_list).size == 1 }
        rows(R.id.participant_list).single().performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        // Waiting for the add button to be enabled confirms that both picks took effect.
        until { activity.findViewById<View>(R.id.add_assignment)?.isEnabled == true }
        click(R.id.add_assignment)
    }

    @Test
    fun theDocumentsSettingsShowByParticipantName() {
        openSettings()
        // The default order is by participant name.
        assertEquals(listOf("Alex Morgan: Editor", "Clinical Reviewers: Viewer", "Sam Lee: Reviewer"), settings())
        activity.onBackPressedDispatcher.onBackPressed() // the document's own title again
        until { activity.navigationUiManager.getTopBar().toolbar.title == "Protocol A" }
    }

    @Test
    fun aSortChoiceReordersTheList() {
        openSettings()
        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The role_desc choice gives Viewer, Reviewer, Editor, the reverse of alphabetical order
        // by role.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.role_desc).performClick()
        until { settings() == listOf("Clinical Reviewers: Viewer", "Sam Lee: Reviewer", "Alex Morgan: Editor") }
    }

    @Test
    fun anAddedAssignmentShowsInTheList() {
        openSettings()
        addAssignment("appr", "clin")
        until { navController.currentDestination?.id == R.id.sharingSettingListFragment && settings().size == 4 }
        // The new row goes in name order; under the same name it comes after the row that was
        // already there.
        assertEquals(listOf("Alex Morgan: Editor", "Clinical Reviewers: Viewer", "Clinical Reviewers: Approver", "Sam Lee: Reviewer"), settings())
        addAssignment("appr", "sam") // a second search opens empty, as the first
        // adapter.itemCount counts every item, not only the attached children that settings()
        // reads.
        until { navController.currentDestination?.id == R.id.sharingSettingListFragment && activity.findViewById<RecyclerView>(R.id.sharing_setting_list)?.adapter?.itemCount == 5 }
    }

    @Test
    fun anAddTheServerRefusesShowsItsError() {
        openSettings()
        addAssignment("edit", "alex")
        until { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == "Alex Morgan already has the role Editor on this document." }
        // A refused add shows the server's message and stays on the add screen.
        assertEquals(R.id.sharingSettingAddAssignmentFragment, navController.currentDestination?.id)
    }
}
