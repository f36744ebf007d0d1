package com.ixvonex.extractor.dex.comment

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.comment.reply.CommentReplyParser
import com.ixvonex.extractor.dex.service.extractor.BaseExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser

/**
 * Extractor for posting a top-level comment on a video; its only parser is registered under the
 * "pc" key.
 */
class CommentAddRequest(params: JsonObject) : BaseExtractor(params) {
    override fun getParsers(): Map<String, ResponseParser> = mapOf("pc" to CommentReplyParser())
}
