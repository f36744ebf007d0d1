package com.ixvonex.extractor.dex.service.reload

import com.google.gson.JsonObject
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the player script url and its signature timestamp from a fresh watch page. */
object SignatureFetcher {

    private val stsPattern = Regex("\"STS\":(\\d+)")

    /**
     * GETs the watch page of the request's url; gives Pair(player script url, sts), or empty
     * values when the page answers another status than [expectedCode]. Each call fetches anew, so
     * [force] is always met.
     */
    suspend fun fetch(request: JsonObject, force: Boolean, expectedCode: Int): Pair<String, String> {
        val http = HotFixRequest(JsonUtils.getString(request, "url"), HotFixRequestMethod.GET)
        val page = withContext(Dispatchers.IO) { http.execute() }
        if (http.responseCode != expectedCode) return Pair("", "")
        val jsUrl = JsonPathUtils.extractString(page, "\"jsUrl\":\"", "\"")
        return Pair(jsUrl, stsPattern.find(page)?.groupValues?.get(1).orEmpty())
    }
}
