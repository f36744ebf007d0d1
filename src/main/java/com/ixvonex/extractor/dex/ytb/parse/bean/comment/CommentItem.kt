/*
 * Holds one comment or reply and crosses to and from gson JSON by reflection over its fields, so
 * each field name is the JSON key the host sees and sends back; renaming a field changes that key.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.comment

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixvonex.extractor.base.ytb.model.ICommentItem

/** One comment or reply, with what the host needs to show it and act on it. */
class CommentItem : ICommentItem {
    var id: String = ""
    var text: String = ""
    var videoUrl: String = ""
    var channelId: String = ""
    var channelUrl: String = ""
    var channelImage: String = ""
    var channelName: String = ""
    var publishAt: String = ""
    var isLiked: Boolean = false
    var likeCount: String = ""
    var replyCount: String = ""
    var likeAction: CommentAction? = null
    var dislikeAction: CommentAction? = null
    var replyUrl: String = ""
    var replyTrackingParams: String = ""
    var replyReplyParams: String = ""
    var isMyComment: Boolean = false
    var updateUrl: String = ""
    var updateParams: String = ""
    var updateTrackingParams: String = ""
    var deleteUrl: String = ""
    var deleteParams: String = ""
    var deleteTrackingParams: String = ""
    var url: String = ""
    var image: String = ""
    var contentType: String = ""

    fun convertToJson(): JsonObject = Gson().toJsonTree(this).asJsonObject

    companion object {
        /**
         * A null json gives null, not a blank item; gson builds through the no-argument
         * constructor, so keys absent from json keep their "", false or null defaults.
         */
        fun convertFromJson(json: JsonObject?): CommentItem? =
            json?.let { Gson().fromJson(it, CommentItem::class.java) }
    }
}
