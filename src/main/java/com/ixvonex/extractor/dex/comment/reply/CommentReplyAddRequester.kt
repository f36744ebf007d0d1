/*
 * Builds the request for posting either a top-level comment or a reply, and picks the request
 * model that sends it. buildRequestJson sets actionName, which getCommandName and requestModel
 * both read afterward. convertFromJson turns the returned element into a CommentItem.
 */
package com.ixvonex.extractor.dex.comment.reply

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam
import com.ixvonex.extractor.dex.comment.CommentAddRequest
import com.ixvonex.extractor.dex.comment.action.CommentActionModule
import com.ixvonex.extractor.dex.service.extractor.config.ParamRequestModel
import com.ixvonex.extractor.dex.service.action.ActionRequestBase
import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.service.response.EmptyResponseBuilder
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem

/**
 * Routes comment or reply posting through one requester; buildRequestJson must run first, because
 * it sets the actionName that requestModel reads.
 */
class CommentReplyAddRequester : ActionRequestBase<IRequestCommentReplyAddParam, ICommentItem> {
    /**
     * Holds either the comment or the reply action name once buildRequestJson has run.
     */
    var actionName: String = ""

    override fun getCommandName(): String = actionName

    override fun convertFromJson(element: JsonElement?): ICommentItem? {
        // A null element passes null through to CommentItem.convertFromJson; Gson's asJsonObject
        // throws IllegalStateException when the element is not a JSON object.
        return CommentItem.convertFromJson(element?.asJsonObject)
    }

    override fun requestModel(params: JsonObject): ParamRequestModel {
        // Exact string match: only the comment action gets CommentAddRequest, and every other
        // value, including the initial one, gets CommentActionModule.
        return if ("video.addComment" == actionName) CommentAddRequest(params) else CommentActionModule(
            params
        )
    }

    override fun buildRequestJson(requestParam: IRequestCommentReplyAddParam): JsonObject {
        // Stored on the instance rather than passed along, so a later requestModel picks its
        // request type from this call's isComment flag.
        actionName = if (requestParam.isComment) "video.addComment" else "video.addCommentReply"
        // The base fields go in first, so the properties added below replace any base keys that
        // share their names.
        val params = super.buildRequestJson(requestParam)
        params.addProperty("isRestrict", false)
        params.addProperty("videoUrl", requestParam.videoUrl)
        val jsonObject = JsonObject()
        jsonObject.addProperty("url", requestParam.replyUrl)
        jsonObject.addProperty("endpoint", requestParam.replyParams)
        jsonObject.addProperty("clickTrackingParams", requestParam.replyTrackingParams)
        // The reply target is stored as one serialized string property, not as a nested object.
        params.addProperty("params", jsonObject.toString())
        params.addProperty("commentText", requestParam.commentText)
        return params
    }

    override fun responseWrapper(): BaseResponseWrapper<ICommentItem> {
        return EmptyResponseBuilder<ICommentItem>()
    }

}
