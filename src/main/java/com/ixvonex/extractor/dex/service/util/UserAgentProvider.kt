package com.ixvonex.extractor.dex.service.util

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef

/** The browser and client headers that go with a call, taken from its payload's client context. */
object UserAgentProvider {

    const val DEFAULT_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    fun buildHeaders(payload: JsonObject): MutableMap<String, String> = linkedMapOf(
        "User-Agent" to JsonUtils.getString(client(payload), "userAgent").ifEmpty { DEFAULT_USER_AGENT },
        "Content-Type" to "application/json",
        "Origin" to HotFixYtbUrlDef.URL_YTB_HOME_PAGE,
    )

    /** Names the client of the payload's context to the server. */
    fun addHeaders(headers: MutableMap<String, String>, payload: JsonObject) {
        val client = client(payload)
        headers["X-Youtube-Client-Name"] = JsonUtils.getString(client, "clientName")
        headers["X-Youtube-Client-Version"] = JsonUtils.getString(client, "clientVersion")
        JsonUtils.getString(client, "hl").takeIf { it.isNotEmpty() }?.let { headers["Accept-Language"] = it }
    }

    private fun client(payload: JsonObject): JsonObject? =
        JsonUtils.getObject(JsonUtils.getObject(payload, "context"), "client")
}
