/*
 * Tests ShareToVaultActivity as the target of a multi-file share from another app. The nested
 * provider serves files from the companion's files map, giving a type by extension and answering
 * name and size queries. open fills the map, registers the provider and an input stream for each
 * content URI, then builds the activity with an ACTION_SEND_MULTIPLE intent and gives it window
 * focus. Tests without a stored session go through the sheet's own sign-in, while openSignedIn
 * stores a session first and waits for the default vault and action. Submissions are checked on
 * the server, or through the failure dialog and the list left behind.
 */
package velmeria.vault.mobile.ui.sharetovault

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest

/** Files another app shares from its provider, through ShareToVaultActivity against the stand-in. */
class ShareToVaultTest : AppTest() {
    /** The sharing app's files, by name. */
    class SharedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Any path not ending in .pdf reports image/png.
         */
        override fun getType(uri: Uri) = if (uri.path!!.endsWith(".pdf")) "application/pdf" else "image/png"
        /**
         * Returns one row, with the last path segment as the name and the byte count as the size;
         * an unknown name throws through the !!.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, files[uri.lastPathSegment]!!.size)) }
        /**
         * Writes are not served: insert returns null, and update and delete report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /** WorkManager for this test's app (an earlier test's one would run the work there). */
    @Before
    fun freshWorkManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))

    /**
     * Set by open; reading sheet before then throws, since the property is lateinit.
     */
    private lateinit var share: ActivityController<ShareToVaultActivity>
    private val sheet get() = share.get()

    private fun open(vararg names: String, content: (String) -> String = { "contents of $it" }) {
        // The provider is set up from its class alone, so it reads its data from this companion
        // map.
        files = names.associateWith { content(it).toByteArray() }
        Robolectric.setupContentProvider(SharedFiles::class.java, "shared.files")
        val uris = names.map { Uri.parse("content://shared.files/$it") }
        // Streams come from the same bytes as the SIZE column, so what is read matches the size
        // that was queried.
        uris.forEach { uri -> shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { files[uri.lastPathSegment]!!.inputStream() } }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        share = Robolectric.buildActivity(ShareToVaultActivity::class.java, intent).setup()
        share.windowFocusChanged(true)
    }

    private fun rows(list: Int) = sheet.findViewById<RecyclerView>(list)?.children?.toList().orEmpty()
    /**
     * Defaults to the activity's decor view; pass a row or a dialog's decor view to search inside
     * that instead.
     */
    private fun text(id: Int, root: View = sheet.window.decorView) = root.findViewById<TextView>(id)?.text?.toString()
    private fun names() = rows(R.id.file_list).map { text(R.id.file_name, it) }
    /**
     * Null while the file list isn't shown.
     */
    private fun fileCount() = sheet.findViewById<RecyclerView>(R.id.file_list)?.adapter?.itemCount
    private fun click(id: Int) = sheet.findViewById<View>(id).performClick()
    /**
     * Null when no dialog has been shown yet.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    /** The sheet for alex in vault 7 (Clinical), with its action. */
    private fun openSignedIn(vararg names: String, content: (String) -> String = { "contents of $it" }) {
        storeSession()
        open(*names, content = content)
        // With the stored session, the defaults are vault 7, shown as Clinical, and the action Add
        // to library.
        until { fileCount() == names.size && text(R.id.vault_name) == "Clinical" && text(R.id.action_name) == "Add to library" }
    }

    @Test
    fun sharingTwoFilesSignsInFirstThenListsBoth() {
        open("protocol.pdf", "photo.png")
        until { sheet.findViewById<EditText>(R.id.login_username_input) != null }
        sheet.findViewById<EditText>(R.id.login_username_input).setText("alex")
        val password = sheet.findViewById<EditText>(R.id.login_password_input)
        password.onEditorAction(EditorInfo.IME_ACTION_GO) // empty: the snackbar asks for it
        until { text(com.google.android.material.R.id.snackbar_text) == sheet.getString(R.string.login_missing_credentials) }
        password.setText("vault-pass-1")
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        // After signing in on the sheet, the vault shown is Quality rather than the stored
        // session's Clinical.
        until { names() == listOf("protocol.pdf", "photo.png") && text(R.id.vault_name) == "Quality" }
        // Sizes come from the provider's SIZE column: "contents of protocol.pdf" is 24 bytes and
        // "contents of photo.png" is 21.
        assertEquals(listOf("24 B", "21 B"), rows(R.id.file_list).map { text(R.id.file_size, it) })
        until { sheet.findViewById<View>(R.id.submit).isEnabled }
    }

    @Test
    fun anotherVaultAndActionTakeBothFilesThere() {
        openSignedIn("protocol.pdf", "photo.png")
        // The vault 3 container must exist before the vault list is opened, and that list shows 4
        // vaults.
        until { container.userSession!!.getVaultContainer(3) != null }
        click(R.id.vault_section_layout)
        until { rows(R.id.vault_list).size == 4 }
        rows(R.id.vault_list).first { text(R.id.vault_name, it) == "Quality" }.performClick()
        until { text(R.id.vault_name) == "Quality" && text(R.id.action_name) == "Add to library" }
        click(R.id.action_section_layout)
        until { rows(R.id.action_list).size == 2 }
        rows(R.id.action_list).first { text(R.id.label, it) == "Send to inbox" }.performClick()
        until { text(R.id.action_name) == "Send to inbox" }
        click(R.id.submit)
        until { sheet.isFinishing }
        // Vault 3's own session id is used to list its documents on the server and check that both
        // names arrived.
        val session = container.userSession!!.getVaultContainer(3)!!.session.vault.sessionId
        val docs = runBlocking { container.remoteService.documents(session, 3, null, "ALL", "NAME_ASC", 0, 50) }.items.map { it.name }
        assertTrue(docs.containsAll(listOf("protocol.pdf", "photo.png")))
    }

    @Test
    fun sixFilesAskForFewerUntilOneIsTappedAway() {
        openSignedIn("1.pdf", "2.pdf", "3.pdf", "4.pdf", "5.pdf", "6.pdf")
        until { dialog()?.isShowing == true }
        // Six files go over the limit of 5 named in the message, and submit stays disabled.
        assertEquals(sheet.getString(R.string.share_to_vault_err_too_many_files_message, 5), text(android.R.id.message, dialog()!!.window!!.decorView))
        assertFalse(sheet.findViewById<View>(R.id.submit).isEnabled)
        dialog()!!.dismiss()
        // Tapping a row removes that file; at 5 files submit becomes enabled.
        rows(R.id.file_list)[0].performClick()
        until { fileCount() == 5 && sheet.findViewById<View>(R.id.submit).isEnabled }
    }

    @Test
    fun aFileTheServerRefusesShowsTheFailureAndStays() {
        // empty.pdf gets 0 bytes, which the server refuses, while protocol.pdf gets 8.
        openSignedIn("protocol.pdf", "empty.pdf") { if (it == "empty.pdf") "" else "contents" }
        click(R.id.submit)
        until { dialog()?.isShowing == true }
        assertEquals(sheet.getString(R.string.share_to_vault_err_validation_message), text(android.R.id.message, dialog()!!.window!!.decorView))
        // The accepted file leaves the list, and only the refused one stays, with its error text.
        until { names() == listOf("empty.pdf") }
        assertEquals(sheet.getString(R.string.share_to_vault_action_uploading_file_item_err_action_err), text(R.id.file_err_text, rows(R.id.file_list)[0]))
        assertFalse(sheet.isFinishing)
    }

    companion object {
        /**
         * Read by SharedFiles and replaced on each open.
         */
        var files = mapOf<String, ByteArray>()
    }
}
