package velmeria.vault.mobile.util

import documentlist.DocumentListItem

/**
 * Provide information about a MIME type and some additional document flags that may be pertinent
 * for determine how to display a document.
 */
@ConsistentCopyVisibility
data class MimeOptions internal constructor(
  /**
   * The MIME type of the document.
   */
  val mimeType: String?,

  /**
   * Indicates whether the document is a cross link or not.
   */
  val isCrossLink: Boolean = false,

  /**
   * Indicates whether the document is a binder or not.
   */
  val isBinder: Boolean = false,

  /**
   * Indicates whether this document is CLM content
   */
  val isClmContent: Boolean = false,

  /**
   * Indicates whether this document is Engage content
   */
  val isEngageContent: Boolean = false,

  /**
   * Indicates whether this document is an archive structure
   */
  val isArchiveStructure: Boolean = false,

  /**
   * Indicates whether this document is a place holder.
   */
  val isPlaceholder: Boolean = false,
) {
  companion object {
    /**
     * Only the MIME type and the cross link, binder and placeholder flags come from the document.
     * CLM, Engage and archive structure always stay false here.
     */
    fun fromDocument(document: DocumentListItem<*>) =
      MimeOptions(
        mimeType = document.mimeType,
        isCrossLink = document.isCrossLink,
        isBinder = document.isBinder,
        isPlaceholder = document.isPlaceholder,
      )
  }
}
