package velmeria.vault.mobile.ui.webview

/** The web views' dialogs; DialogActionListener's WEBVIEW branch reads its marker. */
object WebViewDialogs {
    const val initMarker = 0
}
