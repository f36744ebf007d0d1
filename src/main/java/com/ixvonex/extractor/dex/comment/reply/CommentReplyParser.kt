/*
 * Parses the response to a comment or reply post into a result object. parseResponse first checks
 * the action status, then walks the actions array. An attestation command fills an attestation
 * object, while a create-comment or create-reply action is read into one CommentItem's author,
 * content, like/dislike, reply, edit and delete fields. The result wraps the item as content and
 * the attestation, as a JSON string, under params. Failed and empty responses go through
 * errorResponse with fixed codes.
 */
package com.ixvonex.extractor.dex.comment.reply

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.api.comment.CommentActionParser
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.service.util.BooleanUtils
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.AccountChannel
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentAction
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest
import org.json.JSONArray
import org.json.JSONObject

class CommentReplyParser : BaseRequest() {

    override suspend fun errorResponse(
        errorCode: Int,
        errorMessage: String,
        description: String
    ): JsonObject? {
        // Both failure paths here, the status check and the empty response, route through this
        // method, so a change to the error shape affects both.
        return ResultValidator.fail(errorCode, errorMessage, description)
    }

    override suspend fun parseResponse(params: JsonObject, jsonData: String): JsonObject? {
        // JSONObject throws JSONException on text that is not a JSON object, so malformed data
        // fails here before any status check.
        val tempJsonObject = JSONObject(jsonData)
        checkResponse(tempJsonObject)
        val actionStatus = JsonPathUtils.getString("actionResult.status", tempJsonObject)
        // Any status other than STATUS_SUCCEEDED, including a missing one, becomes error -430000,
        // with the channel state as the message and the full response as the description.
        if ("STATUS_SUCCEEDED" != actionStatus) {
            val msg = "parse error: hasChannel: " + AccountChannel.hasChannel()
            return errorResponse(-430000, msg, tempJsonObject.toString())
        }
        // A single item is filled across the whole loop: when several create actions carry action
        // buttons, each overwrites the fields set by the one before, so the last one wins.
        val item = CommentItem()
        val actions = JsonPathUtils.getString("actions", tempJsonObject)
        // This return and the one for an empty array hand back the bare item JSON, without the
        // content and params wrapper built at the end, so callers receive two result shapes.
        if (TextUtils.isEmpty(actions)) {
            return ResultValidator.success(item.convertToJson())
        }
        val arr = JSONArray(actions)
        val length = arr.length()
        if (length == 0) {
            return ResultValidator.success(item.convertToJson())
        }
        // Filled only by runAttestationCommand entries; with none, it stays empty and is still
        // serialized into params at the end.
        val attestationObj = JsonObject()
        for (j in 0 until length) {
            val obj = arr.optJSONObject(j)
            // An attestation entry is recorded and skipped, so it is never also read as a comment;
            // a later attestation entry overwrites the keys of an earlier one.
            if (obj.has("runAttestationCommand")) {
                val clickTrackingParams = obj.optString("clickTrackingParams") ?: ""
                var runAttestationCommand = obj.optJSONObject("runAttestationCommand")?.toString()
                    ?: ""
                attestationObj.addProperty("clickTrackingParams", clickTrackingParams)
                attestationObj.addProperty("endpoint", runAttestationCommand)
                continue
            }
            if (obj.has("createCommentReplyAction") || obj.has("createCommentAction")) {
                // reply and top-level comment actions nest the comment renderer differently
                var tempContent =
                    JsonPathUtils.getString("createCommentReplyAction.contents.commentRenderer", obj)
                // The top-level comment path is tried only when the reply path yields nothing, and
                // an action with neither is skipped below.
                if (TextUtils.isEmpty(tempContent)) {
                    tempContent =
                        JsonPathUtils.getString("createCommentAction.contents.commentThreadRenderer.comment.commentRenderer",obj)
                }
                if (TextUtils.isEmpty(tempContent)) {
                    continue
                }
                val tempCommentObject = JSONObject(tempContent)
                val authorName = JsonPathUtils.getString("authorText.simpleText", tempCommentObject)
                val authorThumb = JsonPathUtils.getString(
                    "authorThumbnail.thumbnails.url",
                    tempCommentObject
                )
                val browseId = JsonPathUtils.getString(
                    "authorEndpoint.browseEndpoint.browseId",
                    tempCommentObject
                )
                val authorUrl = JsonPathUtils.getString(
                    "authorEndpoint.commandMetadata.webCommandMetadata.url",
                    tempCommentObject
                )
                val contentArr =
                    JsonPathUtils.getString("contentText.runs", tempCommentObject)
                // Runs before the action-buttons check below, so it is called even for an action
                // that is then skipped.
                CommentActionParser.parseContent(contentArr, item)
                val publishedTime = JsonPathUtils.getString(
                    "publishedTimeText.runs.text",
                    tempCommentObject
                )
                val isLiked = JsonPathUtils.getString("isLiked", tempCommentObject)
                val likeCount = JsonPathUtils.getString("likeCount", tempCommentObject)
                val commentId = JsonPathUtils.getString("commentId", tempCommentObject)
                //action
                val actionButtons = JsonPathUtils.getString(
                    "actionButtons.commentActionButtonsRenderer",
                    tempCommentObject
                )
                // An action without action buttons is dropped here, so none of the item fields
                // assigned further down are taken from it.
                if (TextUtils.isEmpty(actionButtons)) {
                    continue
                }
                val buttonRenderer = JSONObject(actionButtons)
                val likeAction: CommentAction =
                    CommentActionParser.parseAction(buttonRenderer.optJSONObject("likeButton"), "like")
                val dislikeAction: CommentAction = CommentActionParser.parseAction(
                    buttonRenderer.optJSONObject("dislikeButton"), "dislike"
                )
                val replyButtonPath =
                    "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint"
                var replyButton = JsonPathUtils.getString(
                    replyButtonPath,
                    buttonRenderer
                )
                // The reply endpoint sits either directly under the dialog endpoint or inside an
                // extra dialog object; the second layout is tried only when the first is empty.
                if (TextUtils.isEmpty(replyButton)) {
                    replyButton =
                        JsonPathUtils.getString(
                            "replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint",
                            buttonRenderer
                        )
                }
                var replyUrl = ""
                var replyTrackingParams = ""
                var replyReplyParams = ""
                // With no reply endpoint found, the three reply fields stay empty strings.
                if (!TextUtils.isEmpty(replyButton)) {
                    val replyObj = JSONObject(replyButton)
                    replyUrl = JsonPathUtils.getString(
                        "commandMetadata.webCommandMetadata.apiUrl",
                        replyObj
                    )
                    replyTrackingParams =
                        JsonPathUtils.getString("clickTrackingParams", replyObj)
                    replyReplyParams = JsonPathUtils.getString(
                        "createCommentReplyEndpoint.createReplyParams",
                        replyObj
                    )
                }
                //actionMenu
                val menuItems = JsonPathUtils.getString("actionMenu.menuRenderer.items", tempContent)
                var updateUrl = ""
                var updateParams = ""
                var updateTrackingParams = ""
                var deleteUrl = ""
                var deleteParams = ""
                var deleteTrackingParams = ""
                if (!TextUtils.isEmpty(menuItems)) {
                    val menuArr = JSONArray(menuItems)
                    val itemLength = menuArr.length()
                    // Menu items are matched by icon type only, and other types are ignored; if
                    // EDIT or DELETE appears twice, the values from the last one with an endpoint
                    // are kept.
                    for (i in 0 until itemLength) {
                        val tempObj = menuArr.getJSONObject(i)
                        val iconType = JsonPathUtils.getString(
                            "menuNavigationItemRenderer.icon.iconType",
                            tempObj
                        )
                        if (iconType == "EDIT") {
                            val editPath =
                                "menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint"
                            var editEndpoint = JsonPathUtils.getString(editPath, tempObj)
                            // The reply-edit dialog is tried first, then the top-level comment
                            // edit dialog, whose endpoint sits under submitButton instead of
                            // replyButton.
                            if (TextUtils.isEmpty(editEndpoint)) {
                                val newPath =
                                    "menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint"
                                editEndpoint = JsonPathUtils.getString(newPath, tempObj)
                            }
                            if (!TextUtils.isEmpty(editEndpoint)) {
                                val tempObject = JSONObject(editEndpoint)
                                updateUrl = JsonPathUtils.getString(
                                    "commandMetadata.webCommandMetadata.apiUrl",
                                    tempObject
                                )
                                updateParams = JsonPathUtils.getString(
                                    "updateCommentReplyEndpoint.updateReplyParams",
                                    tempObject
                                )
                                // The params key follows the same split: reply params first, then
                                // top-level comment params.
                                if (TextUtils.isEmpty(updateParams)) {
                                    updateParams = JsonPathUtils.getString(
                                        "updateCommentEndpoint.updateCommentParams",
                                        tempObject
                                    )
                                }
                                updateTrackingParams = tempObject.optString("clickTrackingParams")
                            }
                            continue
                        }
                        if (iconType == "DELETE") {
                            val deletePath =
                                "menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint"
                            val deleteEndpoint = JsonPathUtils.getString(deletePath, tempObj)
                            if (!TextUtils.isEmpty(deleteEndpoint)) {
                                val tObj = JSONObject(deleteEndpoint)
                                deleteUrl = JsonPathUtils.getString(
                                    "commandMetadata.webCommandMetadata.apiUrl",
                                    tObj
                                )
                                deleteParams = JsonPathUtils.getString(
                                    "performCommentActionEndpoint.action",
                                    tObj
                                )
                                deleteTrackingParams = tObj.optString("clickTrackingParams")
                            }
                        }
                    }
                }
                // The item counts as the user's own comment only when an EDIT menu item produced
                // an apiUrl; an edit item whose endpoint lacks that URL leaves isMyComment false.
                val canUpdate = !TextUtils.isEmpty(updateUrl)
                item.videoUrl = JsonUtils.getString(params, "videoUrl")
                item.channelId = browseId
                item.channelUrl = "https://www.youtube.com$authorUrl"
                item.channelImage = authorThumb
                item.channelName = authorName
                item.publishAt = publishedTime
                // isLiked arrives as a string, and BooleanUtils is given false as the default.
                item.isLiked = BooleanUtils.toBoolean(isLiked, false)
                item.likeCount = likeCount
                // replyCount, url and image are blanked, and contentType is fixed to comment for
                // replies and top-level comments alike.
                item.replyCount = ""
                item.likeAction = likeAction
                item.dislikeAction = dislikeAction
                item.replyUrl = replyUrl
                item.replyTrackingParams = replyTrackingParams
                item.replyReplyParams = replyReplyParams
                item.isMyComment = canUpdate
                item.updateUrl = updateUrl
                item.updateParams = updateParams
                item.updateTrackingParams = updateTrackingParams
                item.deleteUrl = deleteUrl
                item.deleteParams = deleteParams
                item.deleteTrackingParams = deleteTrackingParams
                item.id = commentId
                item.url = ""
                item.image = ""
                item.contentType = "comment"
            }
        }
        val dataObj = JsonObject()
        val paramsObj = JsonObject()
        dataObj.add("content", item.convertToJson())
        // The attestation object is stored as a JSON string rather than a nested object, so
        // readers must parse it again.
        paramsObj.addProperty("attestation", JsonUtils.toJsonString(attestationObj))
        dataObj.add("params", paramsObj)
        return ResultValidator.success(dataObj)
    }

    override suspend fun emptyResponse(params: JsonObject, result: String): JsonObject? {
        // Every empty response maps to -430100 with a blank description, ignoring both params and
        // result.
        return errorResponse(-430100, "no more", "")
    }

}
