/*
 * Decides, for each link the dashboard's WebView follows, where it opens. A URL on the same host
 * as the starting url loads in the view. Any other URL is sent to the system as an ACTION_VIEW
 * intent, and the call reports the load as handled.
 */
package velmeria.vault.mobile.ui.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import velmeria.vault.mobile.ui.webview.SessionWebView

/** The dashboard's page: its own vault's pages open in the view, links to elsewhere in the browser. */
class DashboardWebViewClient(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") webView: SessionWebView,
    url: String,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") dashboardId: String,
) : WebViewClient() {
    private val host = Uri.parse(url).host

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Returning false lets the WebView load the page itself. If neither URL has a host, the
        // two nulls are equal, so such a link also stays in the view.
        if (request.url.host == host) return false
        context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        return true
    }
}
