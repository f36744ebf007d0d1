package com.ixvonex.extractor.dex.comment.like

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.core.extractor.BaseExtractor
import com.ixvonex.extractor.dex.core.extractor.model.ResponseParser
import com.ixvonex.extractor.dex.core.feature.comment.reaction.like.request.CommentLikeParser

/**
 * Extractor for comment likes; its only parser is registered under the "pc" key.
 */
class CommentLikeModule(params: JsonObject) : BaseExtractor(params) {
    private val pc = "pc"
    override fun getParsers(): MutableMap<String, ResponseParser> {
        return mutableMapOf(pc to CommentLikeParser())
    }
}
