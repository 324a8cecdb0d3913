/*
 * Drives the document viewer through the app's navigation. Each test stores a session, launches,
 * waits until the session has routed into vault 7, then navigates to the viewer with a document
 * version id and reads the text of its views. Helpers poll with until rather than reading at once,
 * since loading and navigation finish asynchronously. The rows helper waits for a RecyclerView's
 * child count before taking view holders by adapter position. The tests cover a version's fields,
 * the sections list, the version history, and an id the server refuses.
 */
package velmeria.vault.mobile.ui.document

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Test
import velmeria.vault.mobile.AppTest

/** The document screens, from MainActivity against the stand-in; alex opens vault 7's documents. */
class DocumentTest : AppTest() {
    /**
     * Null when the view is absent or has no text, so until conditions that compare against it
     * keep waiting instead of failing.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /**
     * Order matters: the session is stored before launch, and the viewer is opened only once
     * routing has left the login screen and set vault 7.
     */
    private fun open(versionId: String) {
        storeSession()
        launch()
        // the session's routing to the vault's home has run
        until { container.userSession?.navGraphScope?.vaultId == 7 && navController.currentDestination?.id != R.id.loginFragment }
        navController.navigate(R.id.toDocumentViewer, bundleOf("documentVersionId" to versionId))
    }

    /** The rows of the shown [list], once it has [count]. */
    private fun rows(list: Int, count: Int): List<RecyclerView.ViewHolder> {
        // A lambda rather than a value, so each call looks the list up again in whatever layout is
        // current.
        val view = { activity.findViewById<RecyclerView>(list) }
        until { view()?.childCount == count }
        // Holders are read only once the child count matches; a position that isn't laid out gives
        // null, and the !! fails the test there.
        return (0 until count).map { view()!!.findViewHolderForAdapterPosition(it)!! }
    }

    /**
     * Returns the texts in the order of ids; each id must exist in the row or the !! throws.
     */
    private fun RecyclerView.ViewHolder.texts(vararg ids: Int) = ids.map { itemView.findViewById<TextView>(it)!!.text.toString() }

    @Test
    fun openingADocumentShowsTheVersionsFields() {
        open("101_1_0")
        // The creator line is awaited as the sign the version has loaded, so the other fields can
        // then be read in one pass.
        until { text(R.id.document_creator) == "Created by: Alex Morgan" }
        assertEquals(listOf("Protocol A", "Version 1.0", "Status: Approved", "Type: application/pdf", "Created: 2026-11-10"),
            listOf(R.id.document_name, R.id.document_version, R.id.document_status, R.id.document_type, R.id.document_created).map(::text))
    }

    @Test
    fun theSectionsListShowsTheSectionsAndAPickShowsOnTheDocument() {
        open("101_1_0")
        until { text(R.id.document_name) == "Protocol A" }
        activity.findViewById<View>(R.id.document_sections).performClick()
        val rows = rows(R.id.document_section_list, 3)
        // Section rows are bare TextViews, so a row's own text is the section name.
        assertEquals(listOf("Summary", "Details", "Appendix"), rows.map { (it.itemView as TextView).text.toString() })
        // Picks the second row, then checks that the section shows and the destination is back on
        // the document screen.
        rows[1].itemView.performClick()
        until { text(R.id.document_section) == "Section: Details" }
        assertEquals(R.id.documentFragment, navController.currentDestination?.id)
    }

    @Test
    fun theVersionHistoryMarksEachVersionAndOpensAnOlderOne() {
        open("101_1_0")
        until { text(R.id.document_name) == "Protocol A" }
        activity.findViewById<View>(R.id.document_versions).performClick()
        val ids = intArrayOf(R.id.version_card_version, R.id.version_card_status, R.id.version_card_version_creator, R.id.version_card_version_creation_date)
        val rows = rows(R.id.document_version_list, 2)
        // The first row is the version that was opened and the second an older one, each showing
        // version, status, creator and formatted creation date.
        assertEquals(listOf("1.0", "Approved", "Alex Morgan", "Nov 10, 2026"), rows[0].texts(*ids))
        assertEquals(listOf("0.1", "Draft", "Sam Lee", "Oct 1, 2026"), rows[1].texts(*ids))
        rows[1].itemView.performClick()
        until { text(R.id.document_creator) == "Created by: Sam Lee" }
        assertEquals("Version 0.1", text(R.id.document_version))
        // The version id argument lives on the document graph's back-stack entry, so picking the
        // older row replaces it there: 101_1_0 becomes 101_0_1.
        assertEquals("101_0_1", navController.getBackStackEntry(R.id.document_graph).arguments?.getString("documentVersionId"))
    }

    @Test
    fun pickingTheShownVersionGoesBackToIt() {
        open("101_1_0")
        until { text(R.id.document_name) == "Protocol A" }
        activity.findViewById<View>(R.id.document_versions).performClick()
        rows(R.id.document_version_list, 2)[0].itemView.performClick()
        until { navController.currentDestination?.id == R.id.documentFragment }
        // Exactly one document graph entry: picking the version already shown returns to it rather
        // than pushing another copy.
        assertEquals(1, navController.currentBackStack.value.count { it.destination.id == R.id.document_graph })
    }

    @Test
    fun aDocumentOfAnotherVaultShowsTheServersError() {
        open("141_2_0")
        // The server's message appears in a Material snackbar, while the name view stays empty.
        until { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == "Not found." }
        assertEquals("", text(R.id.document_name))
    }
}
