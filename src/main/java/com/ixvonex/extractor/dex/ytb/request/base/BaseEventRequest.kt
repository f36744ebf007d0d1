package com.ixvonex.extractor.dex.ytb.request.base

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.request.EventRequestHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a logging call in order: [buildUrl], [saveEvents], [createRequest], then sends [rootMap]
 * plus the payload's context as the JSON body, with the headers given to [setSpecialHeader].
 */
abstract class BaseEventRequest : EventRequestHandler {

    protected val rootMap: MutableMap<String, Any> = LinkedHashMap()
    private val headers: MutableMap<String, String> = LinkedHashMap()
    private var logEventUrl = ""

    /** Stores the log-event url for the api key of [requestParams]. */
    open fun buildUrl(requestParams: JsonObject, payload: JsonObject): String {
        logEventUrl = HotFixYtbUrlDef.URL_LOG_EVENT + JsonUtils.getString(requestParams, "key")
        return logEventUrl
    }

    fun getLogEventUrl(): String = logEventUrl

    abstract suspend fun saveEvents(payload: JsonObject)

    abstract suspend fun createRequest(payload: JsonObject): HotFixRequest

    fun setSpecialHeader(headers: Map<String, String>) {
        this.headers.putAll(headers)
    }

    override suspend fun request(requestParams: JsonObject, payload: JsonObject): String {
        buildUrl(requestParams, payload)
        saveEvents(payload)
        val request = createRequest(payload)
        val body = Gson().toJsonTree(rootMap).asJsonObject
        JsonUtils.getObject(payload, "context")?.let { body.add("context", it) }
        request.headers.putAll(headers)
        request.body = body.toString()
        return withContext(Dispatchers.IO) { request.execute() }
    }
}
