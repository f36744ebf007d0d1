/*
 * Turns the reply to a comment like into a success result holding a JSON boolean. The body is
 * parsed with org.json, and checkResponse is called on it first. An empty reply goes through
 * errorResponse, which builds a fail result with false as its value.
 */
package com.ixvonex.extractor.dex.comment.like.request

import android.text.TextUtils
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest
import org.json.JSONObject

class CommentLikeResponseParser : BaseRequest() {
    override suspend fun parseResponse(params: JsonObject, responseBody: String): JsonObject? {
        val json = JSONObject(responseBody)
        checkResponse(json)
        // The first non-empty status among the action results decides success
        var status = ""
        json.optJSONArray("actionResults")?.let {
            for (i in 0 until it.length()) {
                val updateStatus = it.getJSONObject(i).optString("status")
                if (!TextUtils.isEmpty(updateStatus)) {
                    status = updateStatus
                    break
                }
            }
        }
        // True only when the status is exactly STATUS_SUCCEEDED. A missing actionResults array, or
        // statuses that are all empty, leave status as "" and give false.
        return ResultValidator.success(JsonPrimitive("STATUS_SUCCEEDED" == status))
    }


    override suspend fun emptyResponse(params: JsonObject, responseBody: String): JsonObject? {
        // Code -510100 with the message "no more".
        return errorResponse(-510100, "no more", "")
    }

    override suspend fun errorResponse(code: Int, message: String, data: String): JsonObject? {
        return ResultValidator.fail(code, message, data, JsonPrimitive(false))
    }
}
