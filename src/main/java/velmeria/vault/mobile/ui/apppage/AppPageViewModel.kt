/*
 * A page's JavaScript posts JSON to VaultBridgeInterface, which parses it into a PageUiMessage on
 * the main thread and passes it to whatever onMessage holds. AppPageViewModel turns these messages
 * into a loading flag and a queue of effects for the screen. AppPageHomeFragment is the Home tab's
 * page: its back does nothing, and its navigation pushes a child page built by AppPageDirections.
 */
package velmeria.vault.mobile.ui.apppage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.JsonPrimitive
import velmeria.vault.mobile.ui.apppage.mvi.AppPageEffect
import velmeria.vault.mobile.ui.apppage.mvi.PageUiMessage
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.webview.SessionWebView
import velmeria.vault.mobile.util.navigateTo
import velmeria.vault.mobile.util.requireVaultContainer
import viewmodel.ViewModelContext

/** An app page's state and what its page asks for. */
class AppPageViewModel(@Suppress("UNUSED_PARAMETER") context: ViewModelContext) : ViewModel() {
    val loadingEvents = MutableLiveData(true)
    /**
     * The unlimited channel keeps effects sent while nobody collects, so trySend does not drop
     * them; receiveAsFlow hands each effect to a single collector, once.
     */
    private val effects = Channel<AppPageEffect>(Channel.UNLIMITED)
    val effect = effects.receiveAsFlow()

    fun dispatchUiEvent(message: PageUiMessage) {
        when (message) {
            // Only Loaded touches the loading LiveData, which starts as true; assigning value
            // needs the main thread.
            PageUiMessage.Loaded -> loadingEvents.value = false
            is PageUiMessage.SetTitle -> effects.trySend(AppPageEffect.UiSdkEvent("setTitle", JsonPrimitive(message.title)))
            is PageUiMessage.Navigate -> effects.trySend(AppPageEffect.NavigateToAppPage(message.url, message.data))
            is PageUiMessage.Back -> effects.trySend(AppPageEffect.NavigateBack(message.data))
            is PageUiMessage.Error -> effects.trySend(AppPageEffect.LogError(message.json))
        }
    }
}

/** The page's JavaScript bridge, `VaultBridge`: messages from the page at [url]'s host only reach [onMessage], on the main thread. */
class VaultBridgeInterface(@Suppress("UNUSED_PARAMETER") context: Context, private val view: SessionWebView, url: String) {
    /**
     * The host is fixed at construction, and each message is checked against the web view's
     * current URL, so once the page has moved to another host its messages are dropped.
     */
    private val host = Uri.parse(url).host
    var onMessage: ((PageUiMessage) -> Unit)? = null

    @JavascriptInterface
    fun postMessage(text: String) {
        // JavaScript interface methods run on a WebView background thread; posting to the view
        // moves the URL read and the callback onto the main thread.
        view.post {
            if (Uri.parse(view.webView.url.orEmpty()).host == host) PageUiMessage.parse(text)?.let { onMessage?.invoke(it) }
        }
    }
}

/** An app page's arguments: its address and title. */
data class AppPageArgs(val appPageUrl: String, val appPageTitle: String?) : NavArgs {
    companion object {
        /**
         * pageUrl must be present, since a bundle without it throws; pageTitle may be absent.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AppPageArgs(bundle.getString("pageUrl")!!, bundle.getString("pageTitle"))
    }
}

object AppPageDirections {
    /** A child app page at [appPageUrl], handed [data]. */
    fun toAppPage(appPageUrl: String, data: String?) = object : NavDirections {
        override val actionId = R.id.toAppPage
        // pageUrl is the key that AppPageArgs.fromBundle reads; no title is passed, so the child's
        // title reads as null.
        override val arguments = bundleOf("pageUrl" to appPageUrl, "data" to data)
    }
}

/** The Home tab: the vault's home page. */
class AppPageHomeFragment : AppPageFragment() {
    override val viewModel: AppPageViewModel by createVaultViewModel { AppPageViewModel(it) }
    override val appPageTitle: String? get() = getString(R.string.app_page_home_title)
    override val appPageUrl: String get() = "https://${requireVaultContainer().getVaultDomain()}/ui/#home"

    /** The home page is the first: there is nothing to go back to. */
    override fun navigateBack(data: String?) = Unit

    override fun navigateToAppPage(appPageUrl: String, data: String?) {
        navController.navigateTo(AppPageDirections.toAppPage(appPageUrl, data))
    }

    private val navController get() = androidx.navigation.fragment.NavHostFragment.findNavController(this)
}
