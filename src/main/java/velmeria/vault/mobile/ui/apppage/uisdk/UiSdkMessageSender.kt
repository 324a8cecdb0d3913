package velmeria.vault.mobile.ui.apppage.uisdk

import android.webkit.WebView
import velmeria.vault.mobile.ui.apppage.mvi.UiSdkMessage

/** Posts messages into the page of [webView], as window messages. */
class UiSdkMessageSender private constructor(private val webView: WebView) {
    fun sendAsUiMessage(message: UiSdkMessage) = webView.evaluateJavascript("window.postMessage(${message.toJson()}, '*');", null)

    companion object {
        fun ofSessionWebView(webView: WebView) = UiSdkMessageSender(webView)
    }
}
