package velmeria.vault.mobile.ui.sharetovault.actionsheet

/**
 * View states of the action sheet.
 */
sealed interface ActionSheetViewState {
  /**
   * The error state.
   */
  object Error: ActionSheetViewState
  /**
   * The file list is loaded.
   */
  data class FileListLoaded(val files: List<SharedFileInfoItem> = emptyList()): ActionSheetViewState
  /**
   * The loading state.
   */
  object Loading: ActionSheetViewState
}
