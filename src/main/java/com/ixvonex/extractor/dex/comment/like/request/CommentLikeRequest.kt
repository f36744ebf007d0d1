package com.ixvonex.extractor.dex.comment.like.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam
import com.ixvonex.extractor.dex.comment.like.CommentLikeModule
import com.ixvonex.extractor.dex.core.request.ActionRequestBase
import com.ixvonex.extractor.dex.core.extractor.model.ParamRequestModel
import com.ixvonex.extractor.dex.core.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.core.response.BooleanResponseWrapper

/**
 * Likes or unlikes a comment through the "video.likeComment" endpoint and reports the outcome as a
 * Boolean.
 */
class CommentLikeRequest : ActionRequestBase<IRequestCommentLikeParam, Boolean> {
    private val likeCommentEndpoint = "video.likeComment"
    override fun getEndpoint(): String {
        return likeCommentEndpoint
    }
    override fun createParamModel(params: JsonObject): ParamRequestModel {
        return CommentLikeModule(params)
    }
    /**
     * A missing or null result counts as failure.
     */
    override fun parseResult(it: JsonElement?): Boolean {
        return it?.asBoolean ?: false
    }
    override fun createResponseWrapper(): BaseResponseWrapper<Boolean> {
        return BooleanResponseWrapper()
    }
    override fun buildRequestBody(requestParam: IRequestCommentLikeParam): JsonObject {
        val body = super.buildRequestBody(requestParam)
        body.addProperty("isRestrict", false)
        body.addProperty("videoUrl", requestParam.videoUrl)
        var likeUrl = requestParam.likeUrl
        var likeParam = requestParam.likeParam
        var likeTrackingParams = requestParam.likeTrackingParams
        // For a comment that is already liked, the remove-like URL, params and tracking params are
        // sent instead, so the same call turns the like off.
        if (requestParam.isLiked) {
            likeUrl = requestParam.removeLikeUrl
            likeParam = requestParam.removeLikeParam
            likeTrackingParams = requestParam.removeLikeTrackingParams
        }
        val innerParams = JsonObject()
        innerParams.addProperty("url", likeUrl)
        innerParams.addProperty("endpoint", likeParam)
        innerParams.addProperty("clickTrackingParams", likeTrackingParams)
        // The inner object is sent as a JSON string, not as a nested object.
        body.addProperty("params", innerParams.toString())
        return body
    }
}
