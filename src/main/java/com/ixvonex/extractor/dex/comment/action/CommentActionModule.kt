/*
 * Wraps the request params in a BaseExtractor whose getParsers map holds a single entry, key "pc",
 * mapped to a new CommentActionResponseParser for the reply.
 */
package com.ixvonex.extractor.dex.comment.action

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.core.feature.comment.publish.action.response.CommentActionResponseParser
import com.ixvonex.extractor.dex.service.extractor.BaseExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser

class CommentActionModule(params: JsonObject) : BaseExtractor(params) {
    private val pc = "pc"
    override fun getParsers(): MutableMap<String, ResponseParser> {
        return mutableMapOf(pc to CommentActionResponseParser())
    }
}
