/*
 * Parses the reply to a comment or reply action into one comment item plus any attestation
 * command. parseResponse first requires actionResult.status to be STATUS_SUCCEEDED, then walks the
 * actions array. A runAttestationCommand entry fills attestationParams, and a created comment or
 * reply entry fills a single shared CommentItem with author, content, like, reply, edit and delete
 * data. Because both are single objects, a later matching action overwrites what an earlier one
 * set. A success has two shapes: the bare item JSON when actions is missing or empty, and
 * otherwise an object with "content" and "params".
 */
package com.ixvonex.extractor.dex.service.api.notification.comment.add.handler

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

    override suspend fun errorResponse(code: Int, msg: String, response: String): JsonObject {
        return ResultValidator.fail(code, msg, response)
    }

    override suspend fun parseResponse(cacheParams: JsonObject, response: String): JsonObject {
        // The body must be a JSON object; the JSONObject constructor throws on anything else,
        // before any status check runs.
        var resJson = JSONObject(response)
        checkResponse(resJson);

        val actionStatus = JsonPathUtils.getString("actionResult.status", resJson)
        // Any other status fails with -350000 and the status as the message; for example
        // "STATUS_FAILED" gives errorResponse(-350000, "STATUS_FAILED", body).
        if ("STATUS_SUCCEEDED" != actionStatus) {
            return errorResponse(-350000, actionStatus, resJson.toString())
        }

        val item = CommentItem()

        val actions = JsonPathUtils.getString("actions", resJson);
        // With no actions, the success payload is the default item's JSON itself, not wrapped in
        // content and params as at the end of the method.
        if (TextUtils.isEmpty(actions)) {
            return ResultValidator.success(item.convertToJson())
        }

        val actionsArray = JSONArray(actions)
        if (actionsArray.length() == 0) {
            return ResultValidator.success(item.convertToJson())
        }
        val attestationParams = JsonObject()
        for (i in 0 until actionsArray.length()) {
            val firstItem = actionsArray.optJSONObject(i)
            // Only the last attestation entry survives, since each one writes the same two keys of
            // attestationParams.
            if (firstItem.has("runAttestationCommand")) {
                val attestationJson = firstItem.optJSONObject("runAttestationCommand")
                val clickTrackingParams = firstItem.optString("clickTrackingParams") ?: ""
                // The whole runAttestationCommand object is kept as a JSON string under endpoint;
                // an absent object gives an empty string.
                val endpointStr = attestationJson?.toString() ?: ""

                attestationParams.addProperty("clickTrackingParams", clickTrackingParams)
                attestationParams.addProperty("endpoint", endpointStr)

            } else if (firstItem.has("createCommentReplyAction") || firstItem.has("createCommentAction")) {
                // A reply carries its renderer directly under createCommentReplyAction, while a
                // top-level comment nests it inside a commentThreadRenderer, which is tried
                // second.
                var commentRenderObj = JsonPathUtils.getString("createCommentReplyAction.contents.commentRenderer", firstItem);
                if (TextUtils.isEmpty(commentRenderObj)) {
                    commentRenderObj = JsonPathUtils.getString("createCommentAction.contents.commentThreadRenderer.comment.commentRenderer", firstItem)
                }
                // An action with neither renderer shape is skipped and leaves the item as it was.
                if (TextUtils.isEmpty(commentRenderObj)) {
                    continue
                }
                val commentRendererJson = JSONObject(commentRenderObj)
                val name = JsonPathUtils.getString("authorText.simpleText", commentRendererJson)
                val image = JsonPathUtils.getString("authorThumbnail.thumbnails.url", commentRendererJson)
                val channelId = JsonPathUtils.getString("authorEndpoint.browseEndpoint.browseId", commentRendererJson)
                val channelUrl = JsonPathUtils.getString("authorEndpoint.commandMetadata.webCommandMetadata.url", commentRendererJson)

                CommentActionParser.parseContent(JsonPathUtils.getString("contentText.runs", commentRendererJson), item)
                val publishedTimeText = JsonPathUtils.getString("publishedTimeText.runs.text", commentRendererJson)
                val liked = JsonPathUtils.getString("isLiked", commentRendererJson);
                val likeCount = JsonPathUtils.getString("likeCount", commentRendererJson);
                val commentId = JsonPathUtils.getString("commentId", commentRendererJson);

                val actionButtons = JsonPathUtils.getString("actionButtons.commentActionButtonsRenderer", commentRendererJson)

                // Without action buttons the action is skipped; by then parseContent has already
                // written the text into item, while the author and button fields stay unset.
                if (TextUtils.isEmpty(actionButtons)) {
                    continue
                }

                val actionButtonsJson = JSONObject(actionButtons)


                val likeButtonJson = actionButtonsJson.optJSONObject("likeButton")
                val likeAction = CommentActionParser.parseAction(likeButtonJson, "like")

                val dislikeButtonJson = actionButtonsJson.optJSONObject("dislikeButton")
                val dislikeAction = CommentActionParser.parseAction(dislikeButtonJson, "dislike")

                // The reply service endpoint sits under two dialog layouts, the second with an
                // extra dialog level; the first one found is used.
                var replyButtonJsonStr = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionButtonsJson)
                if (TextUtils.isEmpty(replyButtonJsonStr)) {
                    replyButtonJsonStr = JsonPathUtils.getString("replyButton.buttonRenderer.navigationEndpoint.createCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", actionButtonsJson)
                }

                var replyUrl = ""
                var replyTrackingParams = ""
                // When no reply endpoint is found, the reply URL, tracking params and reply params
                // all stay empty.
                val replyReplyParams: String
                if (!TextUtils.isEmpty(replyButtonJsonStr)) {
                    val replyButtonJson = JSONObject(replyButtonJsonStr)
                    replyUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", replyButtonJson)
                    replyTrackingParams = JsonPathUtils.getString("clickTrackingParams", replyButtonJson)
                    replyReplyParams = JsonPathUtils.getString("createCommentReplyEndpoint.createReplyParams", replyButtonJson)
                } else {
                    replyReplyParams = ""
                }
                // The menu is read from the renderer string itself, so menu paths are relative to
                // commentRenderer.
                val menuRendererItems = JsonPathUtils.getString("actionMenu.menuRenderer.items", commentRenderObj)

                var updateUrl = ""
                var updateParams = ""
                var updateTrackingParams = ""

                var deleteUrl = ""
                var deleteParams = ""
                var deleteTrackingParams = ""

                if (!TextUtils.isEmpty(menuRendererItems)) {
                    val menuItems = JSONArray(menuRendererItems)
                    for (j in 0 until menuItems.length()) {
                        val menuItem = menuItems.getJSONObject(j)
                        val iconType = JsonPathUtils.getString("menuNavigationItemRenderer.icon.iconType", menuItem)
                        // Only EDIT and DELETE icons are used; any other menu item is ignored, and
                        // an entry with no usable endpoint is skipped without clearing values set
                        // by an earlier entry.
                        if (iconType == "EDIT") {
                            // A reply edit and a comment edit use different dialog shapes. The
                            // reply shape is tried first, for the endpoint and for its params.
                            var endpointStr = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentReplyDialogEndpoint.dialog.commentReplyDialogRenderer.replyButton.buttonRenderer.serviceEndpoint", menuItem)
                            if (TextUtils.isEmpty(endpointStr)) {
                                endpointStr = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.updateCommentDialogEndpoint.dialog.commentDialogRenderer.submitButton.buttonRenderer.serviceEndpoint", menuItem)
                            }
                            if (TextUtils.isEmpty(endpointStr)) {
                                continue
                            }
                            val endpointJson = JSONObject(endpointStr)
                            updateUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", endpointJson)
                            // As with the endpoint, the reply params key is tried first and the
                            // comment params key second.
                            updateParams = JsonPathUtils.getString("updateCommentReplyEndpoint.updateReplyParams", endpointJson)
                            if (TextUtils.isEmpty(updateParams)) {
                                updateParams = JsonPathUtils.getString("updateCommentEndpoint.updateCommentParams", endpointJson)
                            }
                            // optString gives an empty string when clickTrackingParams is absent.
                            updateTrackingParams = endpointJson.optString("clickTrackingParams")

                        } else if (iconType == "DELETE") {
                            // Delete data is taken from the confirm button of the confirmation
                            // dialog, not from the menu item itself.
                            val endpointStr = JsonPathUtils.getString("menuNavigationItemRenderer.navigationEndpoint.confirmDialogEndpoint.content.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint", menuItem)
                            if (TextUtils.isEmpty(endpointStr)) {
                                continue
                            }
                            val endpointJson = JSONObject(endpointStr)
                            deleteUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", endpointJson)
                            deleteParams = JsonPathUtils.getString("performCommentActionEndpoint.action", endpointJson)
                            deleteTrackingParams = endpointJson.optString("clickTrackingParams")

                        }
                    }
                }
                // isMyComment is true only when an EDIT entry produced an update URL; a DELETE
                // entry alone leaves it false.
                var isMyComment = !TextUtils.isEmpty(updateUrl)


                item.videoUrl = JsonUtils.getString(cacheParams, "videoUrl");
                item.channelId = channelId;
                item.channelUrl = "https://www.youtube.com${channelUrl}";
                item.channelImage = image;
                item.channelName = name;
                item.publishAt = publishedTimeText;
                item.isLiked = BooleanUtils.toBoolean(liked, false);
                item.likeCount = likeCount;
                item.replyCount = "";
                item.likeAction = likeAction;
                item.dislikeAction = dislikeAction;
                item.replyUrl = replyUrl;
                item.replyTrackingParams = replyTrackingParams;
                item.replyReplyParams = replyReplyParams;
                item.isMyComment = isMyComment;
                item.updateUrl = updateUrl;
                item.updateParams = updateParams;
                item.updateTrackingParams = updateTrackingParams;
                item.deleteUrl = deleteUrl;
                item.deleteParams = deleteParams;
                item.deleteTrackingParams = deleteTrackingParams;
                item.id = commentId;
                item.url = ""
                item.image = ""
                item.contentType = "comment"


            }
        }
        // In this shape, content holds the item JSON and params.attestation holds
        // attestationParams as a serialised string, serialised even when no attestation action set
        // any key.
        val content_part = item.convertToJson()
        val attestation_part = JsonObject()
        attestation_part.addProperty("attestation", JsonUtils.toJsonString(attestationParams))
        var itemWithAttestation = JsonObject()
        itemWithAttestation.add("content", content_part)
        itemWithAttestation.add("params", attestation_part)

        return ResultValidator.success(itemWithAttestation);
    }

    /**
     * An empty body counts as a failure here, unlike MutationRequestConfig's parser, which turns
     * every outcome into a success.
     */
    override suspend fun emptyResponse(requestParams: JsonObject, response: String): JsonObject {
        return errorResponse(-350100, "no more", "")
    }
}
