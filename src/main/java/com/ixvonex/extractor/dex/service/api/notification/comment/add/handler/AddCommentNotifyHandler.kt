/*
 * Sends an add-comment or add-reply request for a notification and turns the answer into an
 * ICommentItem. buildRequestJson picks the command name from the request's isComment flag and
 * packs the reply target into a JSON string under "params". requestModel then reads that same
 * command name to choose the extractor, so buildRequestJson has to run first on the same instance
 * for the reply extractor to be chosen. The command name is mutable instance state, shared by all
 * calls on one handler.
 */
package com.ixvonex.extractor.dex.service.api.notification.comment.add.handler

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.ICommentItem
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyAddParam
import com.ixvonex.extractor.dex.service.action.ActionRequestBase
import com.ixvonex.extractor.dex.service.api.notification.comment.add.CommentNotificationRequest
import com.ixvonex.extractor.dex.comment.attestation.CommentAttestationExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ParamRequestModel
import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.service.response.EmptyResponseBuilder
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem

class AddCommentNotifyHandler : ActionRequestBase<IRequestNotifyCommentReplyAddParam, ICommentItem> {

    /**
     * Starts as the plain comment command, so requestModel picks CommentNotificationRequest until
     * buildRequestJson or setCommandName changes it.
     */
    private var commandName: String = "notification.addComment"

    override fun getCommandName(): String {
        return this.commandName
    }

    fun setCommandName(commandName: String) {
        this.commandName = commandName
    }

    override fun requestModel(params: JsonObject): ParamRequestModel {
        // Only the exact reply command selects the attestation extractor; every other name,
        // unknown ones included, falls to CommentNotificationRequest.
        return when (commandName) {
            "notification.addCommentReply" -> {
                CommentAttestationExtractor(params)
            }
            else -> {
                CommentNotificationRequest(params)
            }
        }
    }

    override fun convertFromJson(responseElement: JsonElement?): ICommentItem? {
        return CommentItem.convertFromJson(responseElement?.asJsonObject)
    }

    override fun responseWrapper(): BaseResponseWrapper<ICommentItem> {
        return EmptyResponseBuilder<ICommentItem>()
    }

    override fun buildRequestJson(requestParam: IRequestNotifyCommentReplyAddParam): JsonObject {
        commandName = if (requestParam.isComment) "notification.addComment" else "notification.addCommentReply"
        val rootJson = super.buildRequestJson(requestParam)
        rootJson.addProperty("videoUrl", requestParam.videoUrl)
        rootJson.addProperty("commentText", requestParam.commentText)

        val params = JsonObject()
        params.addProperty("url", requestParam.replyUrl)
        params.addProperty("endpoint", requestParam.replyParams)
        params.addProperty("clickTrackingParams", requestParam.replyTrackingParams)

        // The reply target is stored as serialised text, not as a nested object; for example url
        // "/x", endpoint "p" and tracking "t" become the string
        // {"url":"/x","endpoint":"p","clickTrackingParams":"t"}.
        rootJson.addProperty("params", params.toString())
        return rootJson
    }
}
