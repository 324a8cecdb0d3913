// Stand-in for the device's back camera (CameraX's ImageCapture bound to it), which can't be had here:
// a capture hands back the picture in the file that the "camera_picture" setting names (settings
// SharedPreferences; any image OpenCV reads), upright, as an RGBA ImageProxy.
package velmeria.vault.mobile.ui.camera

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import container.AppContainer
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import velmeria.vault.mobile.ui.camera.imageeditor.DocOperationUtil

class BackCamera(private val context: Context) {
    var flashMode = ImageCapture.FLASH_MODE_OFF

    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        val file = context.getSharedPreferences(AppContainer.SETTINGS, Context.MODE_PRIVATE).getString("camera_picture", null)?.let(::File)
        executor.execute {
            if (file?.isFile != true) callback.onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "No picture at $file", null))
            else callback.onCaptureSuccess(Picture(DocOperationUtil.decodeImage(file.readBytes())))
        }
    }

    private class Picture(private val bitmap: android.graphics.Bitmap) : ImageProxy {
        private var crop = Rect(0, 0, bitmap.width, bitmap.height)
        private val rgba = ByteArray(bitmap.width * bitmap.height * 4).also { DocOperationUtil.toMat(bitmap).get(0, 0, it) }

        /**
         * Closing does nothing here, so the picture stays readable after close(), unlike a CameraX
         * ImageProxy, whose buffers are released on close.
         */
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = PixelFormat.RGBA_8888
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        override fun getImage(): android.media.Image? = null
        override fun toBitmap() = bitmap
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = width * 4
            override fun getPixelStride() = 4
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(rgba)
        })
        override fun getImageInfo() = object : ImageInfo {
            override fun getTagBundle() = TagBundle.emptyBundle()
            // A new System.nanoTime() on each call, unlike a CameraX capture, whose timestamp
            // stays fixed for the image.
            override fun getTimestamp() = System.nanoTime()
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
    }
}
