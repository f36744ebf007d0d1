package com.ixvonex.extractor.dex.comment.reply

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam
import com.ixvonex.extractor.dex.comment.CommentAddRequest
import com.ixvonex.extractor.dex.comment.action.CommentActionModule
import com.ixvonex.extractor.dex.hotfix.model.request.ParamRequestModel
import com.ixvonex.extractor.dex.hotfix.request.ActionRequestBase
import com.ixvonex.extractor.dex.hotfix.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.hotfix.response.EmptyResponseBuilder
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem

/**
 * Routes comment or reply posting through one requester; buildJsonParams must run first, because
 * it sets the actionName that createRequest reads.
 */
class CommentReplyAddRequester : ActionRequestBase<IRequestCommentReplyAddParam, ICommentItem> {
    override var actionName: String = ""

    override fun parseComment(element: JsonElement?): ICommentItem? {
        return CommentItem.convertFromJson(element?.asJsonObject)
    }

    override fun createRequest(params: JsonObject): ParamRequestModel {
        // Only the exact "video.addComment" gets CommentAddRequest; anything else, including the
        // empty default, gets CommentActionModule.
        return if ("video.addComment" == actionName) CommentAddRequest(params) else CommentActionModule(
            params
        )
    }

    override fun buildJsonParams(requestParam: IRequestCommentReplyAddParam): JsonObject {
        // Stored on the instance rather than passed along, so a later createRequest picks its
        // request type from this call's isComment flag.
        actionName = if (requestParam.isComment) "video.addComment" else "video.addCommentReply"
        val params = super.buildJsonParams(requestParam)
        params.addProperty("isRestrict", false)
        params.addProperty("videoUrl", requestParam.videoUrl)
        val jsonObject = JsonObject()
        jsonObject.addProperty("url", requestParam.replyUrl)
        jsonObject.addProperty("endpoint", requestParam.replyParams)
        jsonObject.addProperty("clickTrackingParams", requestParam.replyTrackingParams)
        // The reply target is sent as a JSON string inside params, not as a nested object.
        params.addProperty("params", jsonObject.toString())
        params.addProperty("commentText", requestParam.commentText)
        return params
    }

    override fun createResponseHolder(): BaseResponseWrapper<ICommentItem> {
        return EmptyResponseBuilder<ICommentItem>()
    }

}
