package com.ixvonex.extractor.dex.service.action

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.extractor.config.ParamRequestModel
import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.service.util.JsonUtils

/**
 * A host-facing action: [request] builds the request JSON from the host's param [P], runs the
 * model that [requestModel] picks and converts the result's data into [R].
 */
interface ActionRequestBase<P, R> {

    fun getCommandName(): String

    fun requestModel(params: JsonObject): ParamRequestModel

    fun convertFromJson(element: JsonElement?): R?

    fun responseWrapper(): BaseResponseWrapper<R>

    fun buildRequestJson(requestParam: P): JsonObject =
        JsonObject().apply { addProperty("action", getCommandName()) }

    suspend fun request(requestParam: P): BaseResponseWrapper<R> {
        val result = requestModel(buildRequestJson(requestParam)).request()
        val wrapper = responseWrapper()
        wrapper.code = result?.get("code")?.asInt ?: 0
        wrapper.msg = JsonUtils.getString(result, "msg")
        // A parser's data is the payload itself, or {"content": payload, "params": {...}}.
        val data = result?.get("data")?.takeUnless { it.isJsonNull }
        val content = if (data is JsonObject && data.has("content")) data.get("content") else data
        wrapper.data = convertFromJson(content)
        wrapper.params = JsonUtils.getObject(data as? JsonObject, "params")
        return wrapper
    }
}
