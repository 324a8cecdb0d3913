/*
 * Exercises the library list, which is the vault's home after sign-in: paging, search, the
 * view-type filter, and what tapping a row does. The library getter reaches the LibraryFragment as
 * the nav host's primary navigation fragment. count reads its paging adapter and gives -1 while
 * either is absent. Each test stores a session, launches and waits for the first items before
 * acting.
 */
package velmeria.vault.mobile.ui.document

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.ui.document.library.LibraryFragment

/** The library, the vault's home, from MainActivity against the stand-in; alex in vault 7 (25 documents). */
class LibraryTest : AppTest() {
    /**
     * Null through as? while another destination is primary, for instance after navigating away
     * from the library.
     */
    private val library get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? LibraryFragment
    private val list get() = activity.findViewById<RecyclerView>(R.id.library_recycler_view)
    /**
     * -1 never equals an expected count, so size waits keep polling until the fragment and its
     * adapter exist.
     */
    private fun count() = library?.pagingAdapter?.itemCount ?: -1

    private fun openLibrary() {
        storeSession()
        launch()
        until { count() > 0 }
    }

    @Test
    fun listsTheVaultsDocumentsPageByPage() {
        openLibrary()
        // Pages load as the list is scrolled, so right after the first items arrive fewer than all
        // 25 are loaded.
        assertTrue(count() < 25) // a page or two, not all
        // each page comes as the list nears its end, so the end is sought again as pages arrive
        until { list.scrollToPosition(count() - 1); count() == 25 }
        // The toolbar subtitle reports the document count once the list is complete.
        until { activity.navigationUiManager.getTopBar().toolbar.subtitle == "25 documents" }
    }

    @Test
    fun aSearchNarrowsTheListAndTheSubtitleCountsIt() {
        openLibrary()
        val toolbar = activity.navigationUiManager.getTopBar().toolbar
        // The subtitle must first agree with the loaded count; the search then has to bring both
        // the count and the subtitle down to 2.
        until { toolbar.subtitle == "${count()} documents" }
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery("protocol")
        until { count() == 2 && toolbar.subtitle == "2 documents" }
        navController.navigate(R.id.dashboardListFragment) // a screen without a subtitle
        // The toolbar is shared across destinations, so leaving the library must clear the count
        // it showed.
        until { toolbar.subtitle == null }
    }

    @Test
    fun aTapOnAResultWhileSearchingOpensTheDocument() {
        openLibrary()
        val searchBar = activity.navigationUiManager.getTopBar().searchBar!!
        // The search text takes focus before the query, so the tap happens while searching is
        // active, the case this test is about.
        searchBar.binding.searchText.requestFocus()
        searchBar.setQuery("protocol")
        // The view holder check makes sure row 0 is laid out before it is clicked.
        until { count() == 2 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { activity.findViewById<android.widget.TextView>(R.id.document_name)?.text == "Protocol A" }
    }

    @Test
    fun theViewTypeFilterChangesTheListAndIsKeptAfterARestart() {
        openLibrary()
        activity.findViewById<android.view.View>(R.id.library_filter).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Radio buttons carry their NamedViewType as tag, so findViewWithTag selects the MY
        // choice.
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.radio_group).findViewWithTag<RadioButton>(NamedViewType.MY).performClick()
        until { count() == 9 }
        // Tearing the activity down and launching again checks that the filter survives: the list
        // returns at 9 and the view model's state still holds MY.
        controller.pause().stop().destroy()
        launch()
        until { count() == 9 }
        assertEquals(NamedViewType.MY, library!!.libraryVM.libraryState().value!!.filter!!.viewType)
    }

    @Test
    fun aBinderShowsItsSnackbarAndDoesNotNavigate() {
        openLibrary()
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery("binder")
        until { count() == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text) != null }
        // A binder row shows the binder_unsupported message instead of opening, and the
        // destination stays the library.
        assertEquals(activity.getString(R.string.binder_unsupported), activity.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertEquals(R.id.libraryFragment, navController.currentDestination?.id)
    }
}
