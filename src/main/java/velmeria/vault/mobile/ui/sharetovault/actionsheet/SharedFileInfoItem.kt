package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.net.Uri

data class SharedFileInfoItem(
  val name: String, // the display name of the file
  val type: String, // the mime type of the file
  val size : Long, // the size of the file
  val uri: Uri, // the URI of the file
  val status: FileStatus
) {
  /**
   * Each status is a singleton object, so equal items always share the same status instance.
   */
  sealed class FileStatus() {
    object Idle: FileStatus()
    object Corrupted: FileStatus()
    object TooLarge: FileStatus()
    object ActionErr: FileStatus()
  }

  companion object
}
