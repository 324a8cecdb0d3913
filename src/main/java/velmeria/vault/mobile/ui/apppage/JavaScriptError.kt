package velmeria.vault.mobile.ui.apppage

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A page's JavaScript error ({"message", "source", "line"}) as one line of text; other JSON as it is. */
internal fun javaScriptErrorText(json: String): String = runCatching {
    val error = Json.parseToJsonElement(json) as JsonObject
    fun field(name: String) = (error[name] as? JsonPrimitive)?.content.orEmpty()
    "${field("message")} (${field("source")}:${field("line")})"
}.getOrDefault(json)
