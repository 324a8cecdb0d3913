/*
 * Writes page bitmaps into a small PDF held in memory, and reads the page images back out of a PDF
 * written that way. write numbers objects in the order obj is called. The catalog is 1 and the
 * page tree is 2, and each page then takes three objects: the page, its content stream and its
 * JPEG image. The page tree's Kids and each page's references use the same 3 + 3i scheme. pages
 * relies on the exact image dictionary that write emits.
 */
package velmeria.vault.mobile.ui.camera

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.util.Locale
import velmeria.vault.mobile.ui.camera.imageeditor.DocOperationUtil

/** A PDF made of page images: one JPEG image a page, each page 595 pt (A4) wide, in its image's proportions. */
class GeneratedPdf(val bytes: ByteArray) {
    /** The page images, read back from the PDF's image streams in page order. */
    fun pages(): List<Bitmap> = IMAGE.findAll(String(bytes, Charsets.ISO_8859_1)).map {
        // Decoding as ISO-8859-1 maps each byte to one char, so the char index where the match
        // ends is also the byte offset where the JPEG data starts.
        val start = it.range.last + 1
        DocOperationUtil.decodeImage(bytes.copyOfRange(start, start + it.groupValues[1].toInt()))
    }.toList()

    companion object {
        private const val WIDTH = 595
        // write puts /Length last in the image dictionary, and none of the earlier entries hold a
        // '>', so this pattern finds the length of each image stream.
        private val IMAGE = Regex("/Subtype /Image [^>]*/Length (\\d+) >>\nstream\n")

        fun write(pages: List<Bitmap>): GeneratedPdf {
            val out = ByteArrayOutputStream()
            val offsets = mutableListOf<Int>()
            fun obj(head: String, stream: ByteArray? = null) {
                // The object number is the count after adding, so objects run 1, 2, 3 and
                // offsets[n - 1] is object n's byte position for the xref table.
                offsets += out.size()
                out.write("${offsets.size} 0 obj\n$head\n".toByteArray(Charsets.ISO_8859_1))
                stream?.let { out.write("stream\n".toByteArray()); out.write(it); out.write("\nendstream\n".toByteArray()) }
                out.write("endobj\n".toByteArray())
            }
            out.write("%PDF-1.4\n".toByteArray())
            obj("<< /Type /Catalog /Pages 2 0 R >>")
            // Two pages give Kids [3 0 R 6 0 R], pointing at page objects 3 and 6.
            obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${pages.size} >>")
            pages.forEachIndexed { i, page ->
                val height = WIDTH * page.height / page.width
                val content = "q $WIDTH 0 0 $height 0 0 cm /Im0 Do Q".toByteArray()
                val jpeg = DocOperationUtil.encodeJpeg(page)
                // The page height above uses integer division: a 1000×1414 pixel page gives 595 ×
                // 1414 / 1000 = 841 pt.
                obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $WIDTH $height] /Resources << /XObject << /Im0 ${5 + 3 * i} 0 R >> >> /Contents ${4 + 3 * i} 0 R >>")
                obj("<< /Length ${content.size} >>", content)
                obj("<< /Type /XObject /Subtype /Image /Width ${page.width} /Height ${page.height} /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            }
            val xref = out.size()
            // The xref table also counts object 0, its free head entry, so its size is one more
            // than the number of objects written.
            out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
            offsets.forEach { out.write("%010d 00000 n \n".format(Locale.ROOT, it).toByteArray()) }
            out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
            return GeneratedPdf(out.toByteArray())
        }
    }
}
