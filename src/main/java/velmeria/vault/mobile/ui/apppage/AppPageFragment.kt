/*
 * Hosts a web page inside a SessionWebView and connects it to an AppPageViewModel. The web view is
 * built in onCreate and outlives individual views: it is attached in onCreateView, detached in
 * onDestroyView and destroyed in onDestroy. onAppInitialized subscribes to loading events and
 * effects, restores saved web state and performs the first load only once, adding ui-chromeless to
 * the URL and forwarding bridge messages to the view model. Effects return as navigation, error
 * reports or SDK messages sent into the page, and onResume sends OnAppear. Subclasses supply the
 * view model, title, URL and navigation.
 */
package velmeria.vault.mobile.ui.apppage

import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.databinding.AppPageFragmentBinding
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.services.CrashlyticsReportingService
import velmeria.vault.mobile.ui.apppage.mvi.AppPageEffect
import velmeria.vault.mobile.ui.apppage.mvi.PageUiMessage
import velmeria.vault.mobile.ui.apppage.mvi.ViewLifecycleSdkEvent.OnAppear
import velmeria.vault.mobile.ui.apppage.uisdk.UiSdkMessageSender
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.view.LoadingFrameLayout
import velmeria.vault.mobile.ui.webview.JavascriptLogger
import velmeria.vault.mobile.ui.webview.SessionKeepAlive
import velmeria.vault.mobile.ui.webview.SessionWebView
import velmeria.vault.mobile.util.getNavigationResult

abstract class AppPageFragment(
        viewModelFactory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.app_page_fragment, viewModelFactory) {

    companion object

    internal val binding by viewBinding(AppPageFragmentBinding::bind)

    /**
     * This flag belongs to the fragment instance, not the view. Because the web view is kept when
     * only the view is recreated, the page is not loaded again when the view comes back.
     */
    private var needsInitialLoad = true

    abstract val viewModel: AppPageViewModel
    abstract val appPageTitle: String?
    abstract val appPageUrl: String

    private lateinit var uiSdkMessageSender: UiSdkMessageSender
    private lateinit var appPageWebView: SessionWebView

    /**
     * The value is lazy, so it is first created in onAppInitialized, where the listener is
     * started.
     */
    private val sessionKeepAlive by lazy { SessionKeepAlive(viewLifecycleOwnerLiveData) }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        runWhenInitialized { toolbarOperator.setTitle(appPageTitle) }
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        sessionKeepAlive.startListener(requireVaultContainer())
        viewModel.loadingEvents.observe(viewLifecycleOwner, ::isLoading)
        // Effects are collected only while the view lifecycle is at least STARTED. The collection
        // stops with the view's lifecycleScope.
        viewModel.effect
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .onEach(::handleEffect)
                .launchIn(viewLifecycleOwner.lifecycleScope)
        if (savedInstanceState != null) {
            // State is restored before the restored check below, so the web view's url reflects
            // the restored page.
            appPageWebView.restoreState(savedInstanceState)
        }
        if (needsInitialLoad) {
            val vaultChromelessUrl = urlWithChromeless(appPageUrl)
            // A page restored from the bundle keeps its state and history: it is neither loaded nor titled again.
            val restored = appPageWebView.webView.url != null
            appPageWebView.apply {
                // The bridge and message callback are attached even for a restored page, so bridge
                // messages reach the view model either way.
                load(requireVaultContainer(), vaultChromelessUrl, VaultBridgeInterface(context, this, vaultChromelessUrl), false) { message ->
                    viewModel.dispatchUiEvent(message)
                }
                if (!restored) show(vaultChromelessUrl)
            }
            if (!restored) viewModel.dispatchUiEvent(PageUiMessage.SetTitle(appPageTitle, true))
            needsInitialLoad = false
        }
    }

    // Adds the ui-chromeless query parameter unless the URL already carries it
    private fun urlWithChromeless(pageUrl: String): String {
        val sanitizer = UrlQuerySanitizer()
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.parseUrl(pageUrl)
        return if (sanitizer.parameterSet.size > 0) {
            if (!sanitizer.parameterSet.contains("ui-chromeless")) "$pageUrl&ui-chromeless=true" else pageUrl
        } else {
            "$pageUrl?ui-chromeless=true"
        }
    }

    private fun handleEffect(effect: AppPageEffect) {
        when (effect) {
            is AppPageEffect.LogError -> {
                // The JavaScript error is both recorded as a Crashlytics exception, using an empty
                // title when appPageTitle is null, and logged through the web view at ERROR level.
                val javascriptError = javaScriptErrorText(effect.messageJson)
                val exception = AppPageErrorReportingException(appPageTitle ?: "", javascriptError)
                logError(exception)
                appPageWebView.logOnce(JavascriptLogger.Level.ERROR, javascriptError)
            }
            is AppPageEffect.NavigateToAppPage -> navigateToAppPage(effect.appPageUrl, effect.data)
            is AppPageEffect.NavigateBack -> navigateBack(effect.data)
            is AppPageEffect.UiSdkEvent -> uiSdkMessageSender.sendAsUiMessage(effect)
            else -> {
                //nothing to do
            }
        }
    }

    /** The page's loading frame follows the page. */
    private fun isLoading(loading: Boolean) {
        appPageWebView.binding.loadingLayout.loading = loading
    }

    private fun logError(exception: AppPageErrorReportingException) {
        // The lambda supplies the page URL along with the recorded exception.
        CrashlyticsReportingService.recordException(exception) { appPageUrl }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The web view is created here rather than in onCreateView so that its page and history
        // survive view recreation. The sender is bound to its inner WebView.
        appPageWebView = SessionWebView(context = requireContext())
        uiSdkMessageSender = UiSdkMessageSender.ofSessionWebView(appPageWebView.webView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated root is cast to ViewGroup so the long-lived web view can be added to it
        // each time a view is created.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        (view as ViewGroup).addView(appPageWebView)
        return view
    }

    override fun onDestroy() {
        // The inner WebView is removed from the loading layout before destroy(), and this happens
        // only when the fragment itself ends.
        super.onDestroy()
        (appPageWebView.binding.loadingLayout as LoadingFrameLayout).removeView(appPageWebView.webView)
        appPageWebView.webView.destroy()
    }

    /**
     * The web view must leave the old hierarchy, because addView in a later onCreateView throws if
     * the view still has a parent.
     */
    override fun onDestroyView() {
        (appPageWebView.parent as ViewGroup).removeView(appPageWebView)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // A missing result counts as false, so a fresh open gives OPEN and only a true
        // "navigatingBack" gives BACK_NAVIGATE.
        val savedOnAppearType = findNavController().getNavigationResult<Boolean>("navigatingBack") == true
        val onAppearType = when (savedOnAppearType) {
            true -> OnAppearType.BACK_NAVIGATE
            else -> OnAppearType.OPEN
        }
        // This is null when nothing was passed back.
        val data = findNavController().getNavigationResult<String>("navigationData")
        uiSdkMessageSender.sendAsUiMessage(OnAppear(onAppearType, data))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is paired with restoreState in onAppInitialized.
        appPageWebView.saveState(outState)
    }

    abstract fun navigateBack(data: String?)
    abstract fun navigateToAppPage(appPageUrl: String, data: String?)

    /**
     * This is a helper exception. It is only reported to Crashlytics so that devs
     * can diagnose JS issues in the app page.
     * @param appPageTitle Title of the app page
     * @param detailedMessage description of JS error
     */
    class AppPageErrorReportingException constructor(
            private val appPageTitle: String,
            private val detailedMessage: String
    ) : Exception() {
        // The message is fixed, and the specific JavaScript error travels in the stack trace
        // instead.
        override val message: String = "App Page Unexpected Message"

        override fun getStackTrace(): Array<StackTraceElement> {
            return arrayOf(StackTraceElement(detailedMessage, "", appPageTitle, 1))
        }
    }

    /**
     * OPEN is used unless the "navigatingBack" navigation result is true.
     */
    enum class OnAppearType {
        OPEN,
        BACK_NAVIGATE,
    }
}
