/*
 * Supplies the extractor with one response parser, registered under the key "pc", that turns a
 * comment-action reply into a comment item plus any attestation command.
 */
package com.ixvonex.extractor.dex.comment.attestation

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.extractor.BaseExtractor
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser
import com.ixvonex.extractor.dex.comment.attestation.request.CommentAttestationParser

class CommentAttestationExtractor(params: JsonObject) : BaseExtractor(params) {

    override fun getParsers(): MutableMap<String, ResponseParser> {
        return mutableMapOf("pc" to CommentAttestationParser())
    }
}
