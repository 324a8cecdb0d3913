package velmeria.vault.mobile.ui.apppage.mvi

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import velmeria.vault.mobile.ui.apppage.AppPageFragment.OnAppearType

/** A message into the page, as JSON. */
interface UiSdkMessage {
    fun toJson(): JsonElement
}

/** What the page, or the screen around it, tells the app page's view model. */
sealed class PageUiMessage {
    /** The page finished loading. */
    object Loaded : PageUiMessage()
    data class SetTitle(val title: String?, val fromApp: Boolean) : PageUiMessage()
    data class Navigate(val url: String, val data: String?) : PageUiMessage()
    data class Back(val data: String?) : PageUiMessage()
    data class Error(val json: String) : PageUiMessage()

    companion object {
        /** The page's message {"type": "navigate" (url, data) | "back" (data) | "error" (message)}; null for any other. */
        fun parse(text: String): PageUiMessage? = runCatching {
            val json = Json.parseToJsonElement(text).jsonObject
            fun field(name: String) = json[name]?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.jsonPrimitive?.content
            when (field("type")) {
                "navigate" -> Navigate(field("url")!!, field("data"))
                "back" -> Back(field("data"))
                "error" -> Error(json["message"].toString())
                else -> null
            }
        }.getOrNull()
    }
}

/** What the app page's view model asks its screen to do. */
sealed class AppPageEffect {
    data class LogError(val messageJson: String) : AppPageEffect()
    data class NavigateToAppPage(val appPageUrl: String, val data: String?) : AppPageEffect()
    data class NavigateBack(val data: String?) : AppPageEffect()

    /** An event for the page. */
    data class UiSdkEvent(val name: String, val payload: JsonElement) : AppPageEffect(), UiSdkMessage {
        override fun toJson() = buildJsonObject { put("event", name); put("payload", payload) }
    }
}

/** The page's own life: shown on opening or when a child page closed, with what the child handed back. */
sealed class ViewLifecycleSdkEvent : UiSdkMessage {
    data class OnAppear(val type: OnAppearType, val data: String?) : ViewLifecycleSdkEvent() {
        override fun toJson() = buildJsonObject { put("event", "onAppear"); put("type", type.name); put("data", data) }
    }
}
