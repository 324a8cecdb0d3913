package velmeria.vault.mobile.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import container.NavGraphScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import remote.call
import kotlinx.serialization.json.JsonPrimitive
import vaultsession.VaultSession
import velmeria.vault.mobile.ui.apppage.VaultBridgeInterface
import velmeria.vault.mobile.ui.apppage.mvi.PageUiMessage
import velmeria.vault.mobile.ui.view.LoadingFrameLayout

/** A web view of the vault's web pages, signed in with the vault's session (its cookie), in a loading frame. */
class SessionWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** Its views: itself, the root, and the loading frame around the page. */
    class Binding(val sessionWebView: SessionWebView, val loadingLayout: LoadingFrameLayout)

    val binding = Binding(this, LoadingFrameLayout(context, null).also {
        it.loading = false
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    })
    val webView = WebView(context).also { binding.loadingLayout.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private val logged = HashSet<String>()

    /** The page at [url] gets [vault]'s session; [client] handles its navigation. */
    @SuppressLint("SetJavaScriptEnabled")
    fun prepare(vault: VaultSession.Vault, url: String, client: WebViewClient) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = client
        CookieManager.getInstance().setCookie(url, "$SESSION_COOKIE=${vault.sessionId}; Secure")
    }

    fun load(url: String) = webView.loadUrl(url)

    /** Readies an app page at [url]: [vault]'s session, the page's [bridge] to [onMessage], told too when the page finished loading. */
    fun load(vault: NavGraphScope, url: String, bridge: VaultBridgeInterface, clearHistory: Boolean, onMessage: (PageUiMessage) -> Unit) {
        prepare(vault.session.vault, url, object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) = onMessage(PageUiMessage.Loaded)
        })
        bridge.onMessage = onMessage
        webView.addJavascriptInterface(bridge, "VaultBridge")
        if (clearHistory) webView.clearHistory()
    }

    fun show(url: String) = load(url)

    /** Writes [message] to the page's console, once per message. */
    fun logOnce(level: JavascriptLogger.Level, message: String) {
        if (logged.add(message)) runJavascript("console.${level.name.lowercase()}(${JsonPrimitive(message)});")
    }

    fun saveState(state: Bundle) = webView.saveState(state)

    fun restoreState(state: Bundle) = webView.restoreState(state)

    fun runJavascript(script: String) = webView.evaluateJavascript(script, null)

    companion object {
        const val SESSION_COOKIE = "vault_session"
    }
}

/** Keeps the vault's session alive on the server while the screen of [owner] is started. */
class SessionKeepAlive(private val owner: LiveData<LifecycleOwner>) {
    fun startListener(vault: NavGraphScope) = activateWith(vault)

    fun activateWith(vault: NavGraphScope) {
        val lifecycleOwner = owner.value ?: return
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    delay(INTERVAL_MS)
                    call { vault.networkServiceFactory().sessionStatus(vault.session.vault.sessionId, vault.vaultId) }
                }
            }
        }
    }

    private companion object {
        const val INTERVAL_MS = 5 * 60 * 1000L
    }
}

/** The levels of the page's console. */
object JavascriptLogger {
    enum class Level { LOG, WARN, ERROR }
}
