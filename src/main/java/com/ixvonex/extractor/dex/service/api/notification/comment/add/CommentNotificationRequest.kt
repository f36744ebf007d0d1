package com.ixvonex.extractor.dex.service.api.notification.comment.add

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.api.notification.comment.add.handler.CommentActionResponseParser
import com.ixvonex.extractor.dex.service.extractor.BaseExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser

class CommentNotificationRequest(params: JsonObject) : BaseExtractor(params) {

    /**
     * Only the "pc" key has a parser, so this extractor handles just that variant, through
     * CommentActionResponseParser.
     */
    override fun getParsers(): Map<String, ResponseParser> {
        val parsers: MutableMap<String, ResponseParser> = mutableMapOf()
        parsers["pc"] = CommentActionResponseParser()
        return parsers
    }
}
