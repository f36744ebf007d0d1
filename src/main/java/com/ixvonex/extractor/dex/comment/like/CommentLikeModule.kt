/*
 * A BaseExtractor built from the request params whose getParsers map holds a single entry, key
 * "pc", mapped to a new CommentLikeResponseParser for the reply.
 */
package com.ixvonex.extractor.dex.comment.like

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.extractor.BaseExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser
import com.ixvonex.extractor.dex.comment.like.request.CommentLikeResponseParser

class CommentLikeModule(params: JsonObject) : BaseExtractor(params) {
    private val pc = "pc"
    override fun getParsers(): MutableMap<String, ResponseParser> {
        return mutableMapOf(pc to CommentLikeResponseParser())
    }
}
