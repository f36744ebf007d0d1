/*
 * Turns the reply to creating a comment or reply into a result holding one CommentItem plus
 * attestation params. The parser first requires actionResult.status to be STATUS_SUCCEEDED, then
 * walks the actions array. A runAttestationCommand entry fills an attestation object, and a create
 * comment or create reply entry fills the item's author, text, like, dislike, reply, edit and
 * delete endpoints; CommentActionParser supplies the text and toggle-button parsing. The final
 * result puts the item under "content" and the attestation text under "params.attestation".
 */
package com.ixvonex.extractor.dex.core.feature.comment.publish.action.response

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.api.comment.CommentActionParser
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.service.util.BooleanUtils
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest
import org.json.JSONArray
import org.json.JSONObject

class CommentActionResponseParser : BaseRequest() {
    /**
     * Paths read with JsonPathUtils.getString; the status found there has to match status_success
     * exactly.
     */
    private val action_result_status = "actionResult.status"
    private val action_result_actions = "actions"
    private val status_success = "STATUS_SUCCEEDED"
    override suspend fun parseResponse(params: JsonObject, responseBody: String): JsonObject? {
        val json = JSONObject(responseBody)
        checkResponse(json)
        var status = JsonPathUtils.getString(action_result_status, json)
        // Any other status, including an empty one, fails with code -590000, the status as the
        // message and the whole reply as the data.
        if (status_success != status) {
            return errorResponse(-590000, status, json.toString())
        }
        val item = CommentItem()
        // Actions come back as JSON text and are parsed again. Empty text or an empty array
        // returns a new item on its own, without the content/params wrapper built at the end, so
        // callers can receive two result shapes.
        val actions = JsonPathUtils.getString(action_result_actions, json)
        if (TextUtils.isEmpty(actions)) {
            return ResultValidator.success(item.convertToJson())
        }
        val actionArray = JSONArray(actions)
        if (actionArray.length() == 0) {
            return ResultValidator.success(item.convertToJson())
        }
        // Attestation and item are shared across the loop, so when several actions of one kind
        // arrive, the later one overwrites the values set by earlier ones.
        val attestation = JsonObject()
        for (i in 0 until actionArray.length()) {
            val actionObj = actionArray.optJSONObject(i)
            if (actionObj.has("runAttestationCommand")) {
                val clickTrackingParams: String = actionObj.optString("clickTrackingParams") ?: ""
                val attestationCommand = actionObj.optJSONObject("runAttestationCommand")
                // The command object is kept as its JSON text, or as "" when it is not an object.
                val endpointJson: String = attestationCommand?.toString() ?: ""
                attestation.addProperty("clickTrackingParams", clickTrackingParams)
                attestation.addProperty("endpoint", endpointJson)
            } else if (actionObj.has("createCommentReplyAction") || actionObj.has("createCommentAction")) {
                // A reply carries the renderer directly, a top-level comment inside its thread
                var commentJson = JsonPathUtils.getString("createCommentReplyAction.contents.commentRenderer", actionObj)
                if (TextUtils.isEmpty(commentJson)) {
                    commentJson = JsonPathUtils.getString("createCommentAction.contents.commentThreadRenderer.comment.commentRenderer", actionObj)
                }
                // Neither the reply path nor the comment path matched, so this action is skipped.
                if (TextUtils.isEmpty(commentJson)) {
                    continue
                }
                val obj = JSONObject(commentJson)
                val authorName = JsonPathUtils.getString("authorText.simpleText", obj)
                val thumbnail = JsonPathUtils.getString("authorThumbnail.thumbnails.url", obj)
                val channelId = JsonPathUtils.getString("authorEndpoint.browseEndpoint.browseId", obj)
                val channelPath = JsonPathUtils.getString("authorEndpoint.commandMetadata.webCommandMetadata.url", obj)
                // The runs array is passed as text, and empty text counts as no runs. This sets
                // item.text before the button check below, so a comment that is later skipped
                // still leaves its text on the item.
                CommentActionParser.parseContent(JsonPathUtils.getString("contentText.runs", obj), item)
                val publishedTime = JsonPathUtils.getString("publishedTimeText.runs.text", obj)
                val isLiked = JsonPathUtils.getString("isLiked", obj)
                val likeCount = JsonPathUtils.getString("likeCount", obj)
                val commentId = JsonPathUtils.getString("commentId", obj)
                val button = JsonPathUtils.getString("actionButtons.commentActionButtonsRenderer", obj)
                // Without the action-buttons renderer the rest of this comment is skipped, and
                // every other item field keeps its earlier value.
                if (TextUtils.isEmpty(button)) {
                    continue
                }
                val buttonObj = JSONObject(button)
                // Each toggle yields a CommentAction of type "like" or "dislike" holding both the
                // endpoint that sets it and the endpoint that takes it back.
                val likeAction = CommentActionParser.parseAction(buttonObj.optJSONObject("likeButton"), "like")
                val dislikeAction = CommentActionParser.parseAction(buttonObj.optJSONObject("dislikeButton"), "dislike")

                var replyButton = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", buttonObj)
                // Falls back to the second layout, where the reply dialog sits under an extra
                // "dialog" wrapper.
                if (TextUtils.isEmpty(replyButton)) {
                    replyButton = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", buttonObj)
                }
                var replyApiUrl = ""
                var replyTrackingParams = ""
                var replyReplyParams = ""
                // Without a reply endpoint, the reply URL, tracking params and reply params stay
                // as empty strings.
                if (!TextUtils.isEmpty(replyButton)) {
                    val replyObj = JSONObject(replyButton)
                    replyApiUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", replyObj)
                    replyTrackingParams = JsonPathUtils.getString("clickTrackingParams", replyObj)
                    replyReplyParams = JsonPathUtils.getString("createCommentReplyEndpoint.createReplyParams", replyObj)
                }

                // Menu items are read from the comment renderer text, which is passed here as a
                // string rather than the parsed obj.
                val menuItems = JsonPathUtils.getString("actionMenu.menuRenderer.items", commentJson)
                var updateUrl = ""
                var updateParams = ""
                var updateTrackingParams = ""
                var deleteUrl = ""
                var deleteParams = ""
                var deleteTrackingParams = ""
                if (!TextUtils.isEmpty(menuItems)) {
                    val menuItemsArray = JSONArray(menuItems)
                    // Only the EDIT and DELETE icons are used, and a later item with the same icon
                    // overwrites the earlier values.
                    for (j in 0 until menuItemsArray.length()) {
                        val menuItem = menuItemsArray.getJSONObject(j)
                        val iconType = JsonPathUtils.getString("menuNavigationItemRenderer.icon.iconType", menuItem)
                        if (iconType == "EDIT") {
                            var menu = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", menuItem)
                            // A reply's edit endpoint sits in a reply dialog, while a top-level
                            // comment's sits in a comment dialog under submitButton. The update
                            // params fall back the same way, from updateReplyParams to
                            // updateCommentParams.
                            if (TextUtils.isEmpty(menu)) {
                                menu = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint", menuItem)
                            }
                            if (!TextUtils.isEmpty(menu)) {
                                val menuObj = JSONObject(menu)
                                updateUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", menuObj)
                                updateParams = JsonPathUtils.getString("updateCommentReplyEndpoint.updateReplyParams", menuObj)
                                if (TextUtils.isEmpty(updateParams)) {
                                    updateParams = JsonPathUtils.getString("updateCommentEndpoint.updateCommentParams", menuObj)
                                }
                                updateTrackingParams = menuObj.optString("clickTrackingParams")
                            }
                        } else if (iconType == "DELETE") {
                            // Delete is reached through the confirm button of a confirmation
                            // dialog, and its params come from
                            // performCommentActionEndpoint.action.
                            val menu = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint", menuItem)
                            if (!TextUtils.isEmpty(menu)) {
                                val menuObj = JSONObject(menu)
                                deleteUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", menuObj)
                                deleteParams = JsonPathUtils.getString("performCommentActionEndpoint.action", menuObj)
                                deleteTrackingParams = menuObj.optString("clickTrackingParams")
                            }
                        }
                    }
                }
                // Only the user's own comments offer an edit endpoint
                val myComment = !TextUtils.isEmpty(updateUrl)
                // The video URL comes from the request params, not from the reply.
                item.videoUrl = JsonUtils.getString(params, "videoUrl")
                item.channelId = channelId
                item.channelUrl = "https://www.youtube.com$channelPath"
                item.channelImage = thumbnail
                item.channelName = authorName
                item.publishAt = publishedTime
                // The isLiked text is converted with false passed as the fallback.
                item.isLiked = BooleanUtils.toBoolean(isLiked,false)
                item.likeCount = likeCount
                // The reply count, url and image are set to empty strings, and the content type is
                // set to "comment".
                item.replyCount = ""
                item.likeAction = likeAction
                item.dislikeAction = dislikeAction
                item.replyUrl = replyApiUrl
                item.replyTrackingParams = replyTrackingParams
                item.replyReplyParams = replyReplyParams
                item.isMyComment = myComment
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
        val wrapper = JsonObject()
        wrapper.add("content", item.convertToJson())
        val paramsObject = JsonObject()
        // The attestation object is stored as a JSON string, even when no attestation action came
        // and it is empty.
        paramsObject.addProperty("attestation", JsonUtils.toJsonString(attestation))
        wrapper.add("params", paramsObject)
        return ResultValidator.success(wrapper)
    }
    override suspend fun emptyResponse(params: JsonObject, responseBody: String): JsonObject? {
        // Code -590100 with the message "no more". Unlike the like parser, this fail result
        // carries no default value.
        return errorResponse(-590100, "no more", "")
    }

    override suspend fun errorResponse(code: Int, message: String, data: String): JsonObject? {
        return ResultValidator.fail(code, message, data)
    }
}
