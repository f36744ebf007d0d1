/*
 * Builds the "video.likeComment" command, which either likes a comment or takes its like back.
 * CommentLikeModule supplies the parser for the reply, and BooleanResponseWrapper wraps the
 * result. convertFromJson reads the parsed element as a Boolean and gives false when the element
 * is null.
 */
package com.ixvonex.extractor.dex.comment.like.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam
import com.ixvonex.extractor.dex.comment.like.CommentLikeModule
import com.ixvonex.extractor.dex.service.action.ActionRequestBase
import com.ixvonex.extractor.dex.service.extractor.config.ParamRequestModel
import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.core.response.BooleanResponseWrapper

class CommentLikeRequest : ActionRequestBase<IRequestCommentLikeParam, Boolean> {
    private val likeCommentEndpoint = "video.likeComment"
    override fun getCommandName(): String {
        return likeCommentEndpoint
    }
    override fun requestModel(params: JsonObject): ParamRequestModel {
        return CommentLikeModule(params)
    }
    override fun convertFromJson(element: JsonElement?): Boolean {
        return element?.asBoolean ?: false
    }
    override fun responseWrapper(): BaseResponseWrapper<Boolean> {
        return BooleanResponseWrapper()
    }
    override fun buildRequestJson(requestParam: IRequestCommentLikeParam): JsonObject {
        // Starts from the body the base class builds, then adds isRestrict as false and the video
        // URL taken from the request.
        val body = super.buildRequestJson(requestParam)
        body.addProperty("isRestrict", false)
        body.addProperty("videoUrl", requestParam.videoUrl)
        var likeUrl = requestParam.likeUrl
        var likeParam = requestParam.likeParam
        var likeTrackingParams = requestParam.likeTrackingParams
        // An already liked comment swaps in the remove url, param and tracking params, so the same
        // command toggles the like off instead of on.
        if (requestParam.isLiked) {
            likeUrl = requestParam.removeLikeUrl
            likeParam = requestParam.removeLikeParam
            likeTrackingParams = requestParam.removeLikeTrackingParams
        }
        val innerParams = JsonObject()
        innerParams.addProperty("url", likeUrl)
        innerParams.addProperty("endpoint", likeParam)
        innerParams.addProperty("clickTrackingParams", likeTrackingParams)
        // The three endpoint values are stored under "params" as one serialized JSON string, not
        // as a nested object.
        body.addProperty("params", innerParams.toString())
        return body
    }
}
