package com.ixvonex.extractor.dex.ytb.request.base

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.api.YoutubeParams
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser
import com.ixvonex.extractor.dex.service.util.JsonUtils
import org.json.JSONObject

/**
 * The parsers' common entry: a blank body goes to [emptyResponse], any other to [parseResponse];
 * a reply that [checkResponse] finds holding an "error" object ends in [errorResponse].
 */
abstract class BaseRequest : ResponseParser {

    private var params = JsonObject()

    override suspend fun parse(params: JsonObject, response: String): JsonObject? {
        this.params = params
        if (response.isBlank()) return emptyResponse(params, response)
        return try {
            parseResponse(params, response)
        } catch (e: ResponseErrorException) {
            errorResponse(e.code, e.message.orEmpty(), response)
        }
    }

    abstract suspend fun errorResponse(code: Int, msg: String, response: String): JsonObject?

    abstract suspend fun parseResponse(params: JsonObject, response: String): JsonObject?

    abstract suspend fun emptyResponse(params: JsonObject, response: String): JsonObject?

    /** Throws when the reply holds an "error" object; [parse] turns that into [errorResponse]. */
    fun checkResponse(json: JSONObject) {
        val error = json.optJSONObject("error") ?: return
        throw ResponseErrorException(error.optInt("code"), error.optString("message"))
    }

    fun requestUrl(): String = JsonUtils.getString(params, "url")

    fun reportEnabled(): String = JsonUtils.getString(params, "reportEnabled")

    /** Keeps the signature for the next request. */
    fun setSignature(signature: String) {
        YoutubeParams.getInstance().put(YoutubeParams.signatureKey, signature)
    }

    class ResponseErrorException(val code: Int, message: String) : Exception(message)
}
