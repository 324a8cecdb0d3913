package velmeria.vault.mobile.common.document

import kotlinx.serialization.Serializable

/** A document's version; its text form, "documentId_major_minor", is the navigation argument. */
@Serializable
data class DocumentVersionId(val documentId: Long, val major: Int, val minor: Int) {
    /** The version label, as "major.minor". */
    val version get() = "$major.$minor"

    override fun toString() = "${documentId}_${major}_$minor"

    companion object {
        fun parse(text: String) = text.split('_').let { DocumentVersionId(it[0].toLong(), it[1].toInt(), it[2].toInt()) }
    }
}
