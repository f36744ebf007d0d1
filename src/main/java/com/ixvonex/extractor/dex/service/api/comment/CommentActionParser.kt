package com.ixvonex.extractor.dex.service.api.comment

import com.ixvonex.extractor.dex.service.api.YtParseHelper
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentAction
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the parts of a comment renderer that every comment parser shares: its text runs and its
 * toggle buttons.
 */
object CommentActionParser {

    /** Joins the texts of the runs in [runsJson] (the runs array as JSON text) into the item's text. */
    fun parseContent(runsJson: String, item: CommentItem) {
        val runs = if (runsJson.isEmpty()) JSONArray() else JSONArray(runsJson)
        item.text = YtParseHelper.parseText(runs)
    }

    /** The endpoints of a like or dislike toggle button: default to set it, toggled to take it back. */
    fun parseAction(button: JSONObject?, type: String): CommentAction {
        val toggle = button?.optJSONObject("toggleButtonRenderer")
        return CommentAction().apply {
            this.type = type
            isToggled = toggle?.optBoolean("isToggled") ?: false
            url = JsonPathUtils.getString("defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", toggle)
            params = JsonPathUtils.getString("defaultServiceEndpoint.performCommentActionEndpoint.action", toggle)
            trackingParams = JsonPathUtils.getString("defaultServiceEndpoint.clickTrackingParams", toggle)
            removeUrl = JsonPathUtils.getString("toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", toggle)
            removeParams = JsonPathUtils.getString("toggledServiceEndpoint.performCommentActionEndpoint.action", toggle)
            removeTrackingParams = JsonPathUtils.getString("toggledServiceEndpoint.clickTrackingParams", toggle)
        }
    }
}
