package velmeria.vault.mobile.ui.webview

import android.annotation.SuppressLint
import android.content.Context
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
import vaultsession.VaultSession

/** A web view of the vault's web pages, signed in with the vault's session (its cookie). */
class SessionWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val webView = WebView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    /** The page at [url] gets [vault]'s session; [client] handles its navigation. */
    @SuppressLint("SetJavaScriptEnabled")
    fun prepare(vault: VaultSession.Vault, url: String, client: WebViewClient) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = client
        CookieManager.getInstance().setCookie(url, "$SESSION_COOKIE=${vault.sessionId}; Secure")
    }

    fun load(url: String) = webView.loadUrl(url)

    fun runJavascript(script: String) = webView.evaluateJavascript(script, null)

    companion object {
        const val SESSION_COOKIE = "vault_session"
    }
}

/** Keeps the vault's session alive on the server while the screen of [owner] is started. */
class SessionKeepAlive(private val owner: LiveData<LifecycleOwner>) {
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
