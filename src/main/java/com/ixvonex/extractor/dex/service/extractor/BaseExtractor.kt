/*
 * Builds one innertube POST from a request's JSON params, sends it and passes the reply text to a
 * subclass-registered parser. The params must hold "params" (JSON text with url, endpoint and
 * clickTrackingParams) and "action", and may hold "commentText" and "platform". The action's
 * suffix decides which body field carries the endpoint string. The parser chosen by platform gets
 * the original params along with the reply.
 */
package com.ixvonex.extractor.dex.service.extractor

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.dex.service.extractor.config.ParamRequestModel
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends one innertube call built from the request's params and hands the reply to the parser that
 * [getParsers] registers for the request's platform ("pc" when none is given).
 */
abstract class BaseExtractor(params: JsonObject) : ParamRequestModel(params) {

    abstract fun getParsers(): Map<String, ResponseParser>

    override suspend fun request(): JsonObject? {
        val platform = JsonUtils.getString(params, "platform").ifEmpty { "pc" }
        // getValue throws NoSuchElementException when no parser is registered for the platform.
        val parser = getParsers().getValue(platform)
        // The target endpoint travels as JSON text under "params".
        val target = JsonParser.parseString(JsonUtils.getString(params, "params")) as? JsonObject
        val endpoint = JsonUtils.getString(target, "endpoint")
        val action = JsonUtils.getString(params, "action")
        val body = JsonObject().apply {
            add("context", JsonObject().apply {
                add("client", JsonObject().apply {
                    addProperty("clientName", "WEB")
                    addProperty("clientVersion", CLIENT_VERSION)
                })
                add("clickTracking", JsonObject().apply {
                    addProperty("clickTrackingParams", JsonUtils.getString(target, "clickTrackingParams"))
                })
            })
            // At most one branch matches, because the three suffixes cannot end the same string. A
            // like sends the endpoint as a one-element actions array, a reply sends it as
            // createReplyParams and a comment sends it as createCommentParams. Any other action
            // sends none of these.
            when {
                action.endsWith("likeComment") -> add("actions", JsonArray().apply { add(endpoint) })
                action.endsWith("addCommentReply") -> addProperty("createReplyParams", endpoint)
                action.endsWith("addComment") -> addProperty("createCommentParams", endpoint)
            }
            // The text is sent whenever the key exists, even when it is empty.
            if (params.has("commentText")) addProperty("commentText", JsonUtils.getString(params, "commentText"))
        }
        // The target's url is appended to the home page url, so it must be a site-relative path.
        val request = HotFixRequest(
            HotFixYtbUrlDef.URL_YTB_HOME_PAGE + JsonUtils.getString(target, "url"), HotFixRequestMethod.POST,
        )
        request.headers["Content-Type"] = "application/json"
        request.body = body.toString()
        // execute blocks, so it runs on the IO dispatcher instead of the caller's thread.
        val reply = withContext(Dispatchers.IO) { request.execute() }
        return parser.parse(params, reply)
    }

    companion object {
        /**
         * The example's logged event payload uses this same version string.
         */
        const val CLIENT_VERSION = "2.20240101.00.00"
    }
}
