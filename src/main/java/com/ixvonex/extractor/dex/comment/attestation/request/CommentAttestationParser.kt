/*
 * Turns the JSON reply to a comment post or reply into a single comment record wrapped in a
 * success result, or into a failure result when the action status is not STATUS_SUCCEEDED.
 * parseResponse walks the top-level actions array once. A runAttestationCommand entry fills a side
 * object that travels back under params.attestation, while a create-comment entry is mined for
 * author, text, like state and the reply, edit and delete endpoints. Fields are read through
 * dotted paths with JsonPathUtils, and nested pieces come back as strings that are parsed again
 * with JSONObject or JSONArray before the next lookup. Failure codes go out through errorResponse.
 */
package com.ixvonex.extractor.dex.comment.attestation.request

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.service.api.comment.CommentActionParser
import com.ixvonex.extractor.dex.service.util.BooleanUtils
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest
import org.json.JSONArray
import org.json.JSONObject

class CommentAttestationParser : BaseRequest() {

    /**
     * Wraps the code, message and description in the failure shape from ResultValidator; both the
     * status check and emptyResponse go through here.
     */
    override suspend fun errorResponse(errorCode: Int, errorMessage: String, description: String): JsonObject? {
        return ResultValidator.fail(errorCode, errorMessage, description)
    }

    /**
     * Returns one of three shapes: a failure when the status differs, the bare item JSON when
     * there are no actions, or an object holding content and params when actions exist.
     */
    override suspend fun parseResponse(params: JsonObject, jsonContent: String): JsonObject? {

        val jsonObject = JSONObject(jsonContent)

        // Runs the base-class check on the parsed reply before any field is read.
        checkResponse(jsonObject)

        // For example, a status of STATUS_FAILED, or an absent one, skips all parsing and returns
        // code -350000 with the status as message and the whole reply text as description.
        val status = JsonPathUtils.getString("actionResult.status", jsonObject)

        if ("STATUS_SUCCEEDED" != status) {
            val result = jsonObject.toString()
            return errorResponse(-350000, status, result)
        }

        // Starts empty and stays empty unless a create-comment action fills it, so a reply with
        // only an attestation entry still yields an item.
        val attestationItem = CommentItem()

        val actionString = JsonPathUtils.getString("actions", jsonObject)

        // Without actions the result is the item JSON alone, with no content or params wrapper, so
        // callers see a different shape than in the final return.
        if (TextUtils.isEmpty(actionString)) {
            return ResultValidator.success(attestationItem.convertToJson())
        }

        // The actions value comes back as text and is parsed again into an array.
        val jsonArray = JSONArray(actionString)

        val length = jsonArray.length()

        if (length == 0) {
            return ResultValidator.success(attestationItem.convertToJson())
        }

        // Collects the attestation command that is passed back with the result
        val extraItem = JsonObject()

        // Each entry is handled by at most one branch, and order in the array matters because
        // later entries overwrite values written by earlier ones.
        for (i in 0 until length) {
            val itemObject = jsonArray.optJSONObject(i)
            if (itemObject.has("runAttestationCommand")) {

                val trackingParams = itemObject.optString("clickTrackingParams") ?: ""
                val runAttestationCommand = itemObject.optJSONObject("runAttestationCommand")
                // The whole command object is stored as its JSON text, or as an empty string when
                // absent; a second attestation entry replaces both properties.
                val endpoint = runAttestationCommand?.toString() ?: ""
                extraItem.addProperty("clickTrackingParams", trackingParams)
                extraItem.addProperty("endpoint", endpoint)
                continue

            }

            if (itemObject.has("createCommentReplyAction") || itemObject.has("createCommentAction")) {

                // The reply shape is tried first and the top-level comment path is used only when
                // it yields nothing, so one branch serves both entry types.
                var commentRendererString = JsonPathUtils.getString("createCommentReplyAction.contents.commentRenderer", itemObject)

                if (TextUtils.isEmpty(commentRendererString)) {
                    commentRendererString = JsonPathUtils.getString("createCommentAction.contents.commentThreadRenderer.comment.commentRenderer", itemObject)
                }

                // If neither path yields a renderer, the entry is skipped and the item keeps any
                // earlier values.
                if (!TextUtils.isEmpty(commentRendererString)) {

                    val commentRenderer = JSONObject(commentRendererString)

                    val authorText = JsonPathUtils.getString("authorText.simpleText", commentRenderer)

                    val authorThumbnail = JsonPathUtils.getString("authorThumbnail.thumbnails.url", commentRenderer)

                    val channelId = JsonPathUtils.getString("authorEndpoint.browseEndpoint.browseId", commentRenderer)

                    val channelUrl = JsonPathUtils.getString("authorEndpoint.commandMetadata.webCommandMetadata.url", commentRenderer)

                    // The raw runs text goes to CommentActionParser.parseContent, which is handed
                    // the item itself rather than returning a value.
                    val content = JsonPathUtils.getString("contentText.runs", commentRenderer)

                    CommentActionParser.parseContent(content, attestationItem)

                    val publishedTimeText = JsonPathUtils.getString("publishedTimeText.runs.text", commentRenderer)

                    val isLiked = JsonPathUtils.getString("isLiked", commentRenderer)

                    val likeCount = JsonPathUtils.getString("likeCount", commentRenderer)

                    val commentId = JsonPathUtils.getString("commentId", commentRenderer)

                    // When this renderer is missing, the apply block below is never reached, so
                    // only what parseContent wrote reaches the item.
                    val actionButtons = JsonPathUtils.getString("actionButtons.commentActionButtonsRenderer", commentRenderer)

                    if (!TextUtils.isEmpty(actionButtons)) {
                        val actionButtonRendererObject = JSONObject(actionButtons)
                        val likeButton = actionButtonRendererObject.optJSONObject("likeButton")
                        val likeAction = CommentActionParser.parseAction(likeButton, "like")

                        val dislikeButton = actionButtonRendererObject.optJSONObject("dislikeButton")
                        val dislikeAction = CommentActionParser.parseAction(dislikeButton, "dislike")

                        // Two dialog layouts are tried, the second with an extra dialog level; if
                        // both miss, the reply URL, params and tracking stay empty strings.
                        var replyButtonText = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionButtonRendererObject)
                        if (TextUtils.isEmpty(replyButtonText)) {
                            replyButtonText = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionButtonRendererObject)
                        }

                        var replyUrl = ""
                        var replyParam = ""
                        var replyTrackingParams = ""
                        if (!TextUtils.isEmpty(replyButtonText)) {
                            val replyButtonObject = JSONObject(replyButtonText)
                            replyUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", replyButtonObject)
                            replyParam = JsonPathUtils.getString("createCommentReplyEndpoint.createReplyParams", replyButtonObject)
                            replyTrackingParams = JsonPathUtils.getString("clickTrackingParams", replyButtonObject)
                        }
                        // Unlike the other lookups, this one reads from the renderer text rather
                        // than the parsed object.
                        val actionMenuString = JsonPathUtils.getString("actionMenu.menuRenderer.items", commentRendererString)

                        var updatingUrl = ""
                        var updatingParams = ""
                        var updatingTrackingParams = ""

                        var deletingUrl = ""
                        var deletingParams = ""
                        var deletingTrackingParams = ""

                        if (!TextUtils.isEmpty(actionMenuString)) {
                            val actionMenuArray = JSONArray(actionMenuString)
                            val actionMenuLength = actionMenuArray.length()
                            // Only EDIT and DELETE icons are acted on; other menu items are
                            // ignored, and if either icon appears twice the later one wins.
                            for (j in 0 until actionMenuLength) {
                                val actionMenuItem = actionMenuArray.getJSONObject(j)
                                val iconType = JsonPathUtils.getString("menuNavigationItemRenderer.icon.iconType", actionMenuItem)
                                if (iconType == "EDIT") {
                                    // Reply edits and top-level comment edits use different dialog
                                    // shapes, and the reply shape is tried first, for the endpoint
                                    // and for its params.
                                    var updatingButtonText = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionMenuItem)
                                    if (TextUtils.isEmpty(updatingButtonText)) {
                                        updatingButtonText = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint", actionMenuItem)
                                    }
                                    if (!TextUtils.isEmpty(updatingButtonText)) {
                                        val updatingButtonObject = JSONObject(updatingButtonText)
                                        updatingUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", updatingButtonObject)
                                        // Params follow the same order: reply params first,
                                        // top-level comment params as the fallback.
                                        updatingParams = JsonPathUtils.getString("updateCommentReplyEndpoint.updateReplyParams", updatingButtonObject)
                                        if (TextUtils.isEmpty(updatingParams)) {
                                            updatingParams = JsonPathUtils.getString("updateCommentEndpoint.updateCommentParams", updatingButtonObject)
                                        }
                                        // optString gives an empty string when the key is missing.
                                        updatingTrackingParams = updatingButtonObject.optString("clickTrackingParams")
                                    }
                                    continue
                                }
                                if (iconType == "DELETE") {
                                    val deletingButtonText = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint", actionMenuItem)
                                    if (!TextUtils.isEmpty(deletingButtonText)) {
                                        val deletingButtonObject = JSONObject(deletingButtonText)
                                        deletingUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", deletingButtonObject)
                                        // The delete action value comes from the confirm dialog's
                                        // confirm button, so a menu item without that dialog
                                        // leaves all three delete fields empty.
                                        deletingParams = JsonPathUtils.getString("performCommentActionEndpoint.action", deletingButtonObject)
                                        deletingTrackingParams = deletingButtonObject.optString("clickTrackingParams")
                                    }
                                    continue
                                }
                            }
                        }

                        // Only the author's own comments offer an edit action
                        val isMyComment = !TextUtils.isEmpty(updatingUrl)

                        // Every field is overwritten here, so when several create-comment entries
                        // appear, the item describes the last one.
                        attestationItem.apply {
                            videoUrl = JsonUtils.getString(params, "videoUrl")
                            this.channelId = channelId
                            // The relative author path is appended to a fixed host; with an empty
                            // path the result is the host alone.
                            this.channelUrl = "https://www.youtube.com$channelUrl"
                            channelImage = authorThumbnail
                            channelName = authorText
                            publishAt = publishedTimeText
                            // The text is handed to BooleanUtils with false as the default.
                            this.isLiked = BooleanUtils.toBoolean(isLiked, false)
                            this.likeCount = likeCount
                            // A newly created comment carries no reply count, and the item-level
                            // url and image are likewise set to empty strings.
                            replyCount = ""
                            this.likeAction = likeAction
                            this.dislikeAction = dislikeAction
                            this.replyUrl = replyUrl
                            this.replyTrackingParams = replyTrackingParams
                            replyReplyParams = replyParam
                            this.isMyComment = isMyComment
                            this.updateUrl = updatingUrl
                            this.updateParams = updatingParams
                            this.updateTrackingParams = updatingTrackingParams
                            this.deleteUrl = deletingUrl
                            this.deleteParams = deletingParams
                            this.deleteTrackingParams = deletingTrackingParams
                            id = commentId
                            url = ""
                            image = ""
                            contentType = "comment"
                        }
                    }
                }
            }
        }
        // Final shape: content holds the item JSON and params.attestation holds the attestation
        // object turned into a string by JsonUtils, even when no attestation entry was seen.
        val result = JsonObject()
        result.add("content", attestationItem.convertToJson())
        val params = JsonObject()
        params.addProperty("attestation", JsonUtils.toJsonString(extraItem))
        result.add("params", params)
        return ResultValidator.success(result)
    }

    /**
     * An empty reply is reported as failure code -350100 with the message "no more" and an empty
     * description.
     */
    override suspend fun emptyResponse(params: JsonObject, jsonContent: String): JsonObject? {
        return errorResponse(-350100, "no more", "")
    }
}
