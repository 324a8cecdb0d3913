/*
 * Runs the document camera flow end to end. A 40 x 30 picture is written with OpenCV, its path is
 * stored under camera_picture in the settings, a session is restored, and the library's
 * create-document menu opens the camera. Helpers then capture pages, open the editor or save
 * screen, and drag crop corners with synthetic touches. Every check reads CameraViewModel on the
 * camera_graph entry, so the camera, editor, save and certification screens share one state, and
 * each test has its own WorkManager for the upload work.
 */
package velmeria.vault.mobile.ui.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.velmeria.vault.mobile.limited.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.robolectric.Shadows.shadowOf
import container.AppContainer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.ui.camera.imageeditor.DocCropView
import velmeria.vault.mobile.ui.document.library.LibraryFragment
import velmeria.vault.mobile.ui.view.ProgressButton
import java.io.File
import java.time.Duration

/** The camera flow from the library's create-document menu, against the stand-in server and the camera stand-in. */
class CameraTest : AppTest() {
    /**
     * The model is looked up on the camera_graph entry, so every screen in that graph sees the
     * same instance; getBackStackEntry throws once the graph has been popped.
     */
    private val vm get() = ViewModelProvider(navController.getBackStackEntry(R.id.camera_graph))[CameraViewModel::class.java]
    /**
     * Throws while no editor state exists, so read it only after openEditor.
     */
    private val page get() = vm.state.value.imageEditorState!!.editingPage.previewBitmap
    private fun view(id: Int): View? = activity.findViewById(id)
    private fun at(id: Int) = navController.currentDestination?.id == id

    /** WorkManager is one a process: this test's app gets its own, as a fresh process would. */
    @Before
    fun ownWorkManager() = WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))

    /**
     * Clearing the delegate keeps this test's WorkManager from leaking into the next test.
     */
    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    /** The camera, from the library's menu, its pictures 40 x 30: a red top half with a blue left end, a white bottom half. */
    private fun openCamera() {
        // The native OpenCV library must be loaded before any Mat is made.
        nu.pattern.OpenCV.loadLocally()
        val picture = File.createTempFile("page", ".png").apply { deleteOnExit() }
        Mat(30, 40, CvType.CV_8UC3, Scalar(255.0, 255.0, 255.0)).apply {
            // OpenCV orders channels blue, green, red, so (0, 0, 255) paints the top 15 rows red,
            // and the next line paints their left 10 columns blue.
            submat(Rect(0, 0, 40, 15)).setTo(Scalar(0.0, 0.0, 255.0))
            submat(Rect(0, 0, 10, 15)).setTo(Scalar(255.0, 0.0, 0.0))
            Imgcodecs.imwrite(picture.path, this)
        }
        // commit writes synchronously, so the path is stored before launch.
        app.getSharedPreferences(AppContainer.SETTINGS, 0).edit().putString("camera_picture", picture.path).commit()
        // Granting up front means the camera screen asks for no permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        storeSession()
        launch()
        // the create-document item is there once the permission check has answered
        val library = { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? LibraryFragment }
        until { at(R.id.libraryFragment) && view(R.id.library_recycler_view)?.isAttachedToWindow == true && library()?.uploadAvailability?.canCreateDoc == true }
        shadowOf(activity).clickMenuItem(R.id.create_document)
        // Waiting for the capture button's click listener, not only the destination, keeps capture
        // from clicking a button that is not yet wired.
        until { at(R.id.cameraFragment) && view(R.id.camera_capture)?.hasOnClickListeners() == true }
    }

    /**
     * After each click, waits for the captured list to grow by one: with 2 pages it waits for
     * sizes 1 and then 2.
     */
    private fun capture(pages: Int) = repeat(pages) { taken ->
        view(R.id.camera_capture)!!.performClick()
        until { vm.state.value.docCapturedList.size == taken + 1 }
    }

    private fun openEditor(pages: Int = 1) {
        openCamera()
        capture(pages)
        view(R.id.camera_pages)!!.performClick()
        // The editor counts as open once its thumbnail list has one item per captured page.
        until { at(R.id.imageEditorFragment) && (view(R.id.image_thumbnails) as? RecyclerView)?.adapter?.itemCount == pages }
    }

    private fun save(pages: Int) {
        openCamera()
        capture(pages)
        view(R.id.camera_save)!!.performClick()
        // The save screen counts as ready once its upload button has a click listener.
        until { at(R.id.save_pdf_fragment) && (view(R.id.save_document_upload_button) as? ProgressButton)?.hasOnClickListeners() == true }
    }

    /** Drags the crop view's corner [corner] to the image point [to]. */
    private fun dragCorner(crop: DocCropView, corner: Int, to: PointF) {
        // Corners are in image coordinates; toView maps both ends to view pixels so the touch
        // lands on the handle, and all three events share one time stamp.
        val from = crop.toView(crop.cropPage()[corner])
        val target = crop.toView(to)
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to target, MotionEvent.ACTION_UP to target).forEach { (action, p) ->
            crop.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p.x, p.y, 0))
        }
    }

    private fun openCrop(): DocCropView {
        view(R.id.crop)!!.performClick()
        val crop = view(R.id.cropping_view) as DocCropView
        until {
            // Each poll advances the main looper 20 ms, so layout and any animation can run until
            // the crop view has a width and the panel shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            crop.width > 0 && view(R.id.crop_layout)!!.isShown
        }
        return crop
    }

    /**
     * Reads every pixel row by row, using the bitmap width as the stride.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    @Test
    fun twoCapturedPagesReachTheEditor() {
        openEditor(pages = 2)
        assertEquals("2 / 2", (view(R.id.page_num) as TextView).text.toString())
        // The captured page keeps the picture's 40-pixel width.
        assertEquals(40, page.width)
    }

    @Test
    fun aRotateACropAndTheGrayscaleFilterChangeThePagesPixels() {
        openEditor()
        view(R.id.rotate)!!.performClick()
        // A quarter turn swaps the 40 x 30 page's sides to 30 x 40.
        until { page.width == 30 && page.height == 40 }
        // Clockwise: the blue end, once on the left of the top, is now at the top of the right.
        assertEquals(Color.BLUE, page.getPixel(25, 2))
        // After a clockwise turn, the new top-left comes from the old bottom-left, which was
        // white.
        assertEquals(Color.WHITE, page.getPixel(2, 2))

        val crop = openCrop()
        // Moving corners 0 and 3 to x 15 at y 0 and y 40 narrows the crop to the right half of the
        // 30 x 40 page, 15 x 40.
        dragCorner(crop, 0, PointF(15f, 0f))
        dragCorner(crop, 3, PointF(15f, 40f))
        view(R.id.crop_apply)!!.performClick()
        // Apply hides the panel at once, before the cropped bitmap arrives.
        assertFalse(view(R.id.crop_layout)!!.isShown)
        until { page.width == 15 && page.height == 40 }
        // The right half: the picture's top half, its blue end now at the top.
        assertTrue(pixels(page).all { it == Color.RED || it == Color.BLUE })
        assertEquals(Color.BLUE, page.getPixel(7, 2))
        assertEquals(Color.RED, page.getPixel(7, 30))

        view(R.id.filter)!!.performClick()
        until { view(R.id.filters_layout)!!.isShown }
        // Filter options are found by their tag, which holds the option's display text.
        view(R.id.filter_picker)!!.findViewWithTag<View>(activity.getString(R.string.image_editor_filter_grayscale_text)).performClick()
        view(R.id.filters_apply)!!.performClick()
        until { vm.state.value.imageEditorState!!.editingPage.filter == DocFilter.Grayscale }
        // Equal red, green and blue in every pixel shows grayscale, and more than one distinct
        // value shows the page was not flattened to a single shade.
        assertTrue(pixels(page).all { Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it) })
        assertTrue(pixels(page).toSet().size > 1)
    }

    @Test
    fun anInvalidCropShowsItsSnackbarAndKeepsThePanel() {
        openEditor()
        // The bitmap is kept so the test can show that a refused crop does not replace it.
        val before = page
        val crop = openCrop()
        dragCorner(crop, 0, PointF(39f, 29f)) // past the bottom right: the corners cross
        view(R.id.crop_apply)!!.performClick()
        until { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(activity.getString(R.string.image_editor_crop_not_valid_area), activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertTrue(view(R.id.crop_layout)!!.isShown)
        assertTrue(before === page)
    }

    @Test
    fun savingMakesATwoPagePdfUnderTheTypedName() {
        save(pages = 2)
        val pdf = vm.state.value.pdfGeneratorState!!
        // Reading the bytes as ISO-8859-1 maps each byte to one char, and the trailing space in
        // the pattern keeps "/Type /Pages" out of the count of page objects.
        assertEquals(2, Regex("/Type /Page ").findAll(String(pdf.generatedPdf!!.bytes, Charsets.ISO_8859_1)).count())
        assertEquals(pdf.name, (view(R.id.save_document_name_text) as EditText).text.toString())
        // The name field shows the generated name, which starts with "Scan ".
        assertTrue(pdf.name.startsWith("Scan "))
        (view(R.id.save_document_name_text) as EditText).setText("Site visit")
        // Typing in the field updates the state's name.
        assertEquals("Site visit", vm.state.value.pdfGeneratorState!!.name)
    }

    @Test
    fun theUploadPutsTheDocumentIntoTheLibrary() {
        save(pages = 1)
        (view(R.id.save_document_name_text) as EditText).setText("Site visit")
        view(R.id.save_document_upload_button)!!.performClick()
        // Runs 600 ms of posted main-looper work so delayed steps of the upload can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        until { at(R.id.libraryFragment) }
        val library = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as LibraryFragment
        // Waits for the single documentUploader job to succeed and for the library to stop
        // loading, so the search sees the new document.
        until { WorkManager.getInstance(app).getWorkInfosByTag("documentUploader").get().single().state == WorkInfo.State.SUCCEEDED && library.libraryVM.libraryState().value?.isLoading == false }
        // Searching for the typed name narrows the list to the one uploaded document.
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery("Site visit")
        until { library.pagingAdapter.itemCount == 1 && library.pagingAdapter.snapshot()[0]?.name == "Site visit" }
    }

    @Test
    fun copyCertificationEnablesCompleteOnlyOnceEveryPageIsSelected() {
        save(pages = 2)
        view(R.id.copy_certification_action_row)!!.performClick()
        // the switch's write goes with the screen's view: a person is slower than the write
        until { runBlocking { CopyCertificationStoredValue(container.userSession!!.navGraphScope!!).read().first() } }
        view(R.id.save_document_view_preview_button)!!.performClick()
        // The preview opens the PDF view, where the certification panel shows because the option
        // is on.
        until { at(R.id.webViewFragment) && view(R.id.copy_certification_layout)?.isShown == true }
        view(R.id.copy_certification_start)!!.performClick()
        // Waits until the second row is bound, so both page rows can be clicked.
        until { at(R.id.copyCertificationFragment) && (view(R.id.copy_certification_list) as? RecyclerView)?.findViewHolderForAdapterPosition(1) != null }
        val list = view(R.id.copy_certification_list) as RecyclerView
        val complete = view(R.id.button)!!
        // Complete stays off with no page selected and with only the first of two selected, and
        // turns on once both are.
        assertFalse(complete.isEnabled)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { vm.state.value.pdfGeneratorState!!.items[0].isSelected }
        assertFalse(complete.isEnabled)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { complete.isEnabled }
        complete.performClick()
        // Completing returns to the save screen with the PDF marked as a certified copy.
        until { at(R.id.save_pdf_fragment) && vm.state.value.pdfGeneratorState!!.isCertifiedCopy }
    }
}
