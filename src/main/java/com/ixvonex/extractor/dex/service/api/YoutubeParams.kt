package com.ixvonex.extractor.dex.service.api

import java.util.concurrent.ConcurrentHashMap

/**
 * The one key/value store that parsers leave values in for later requests (tokens,
 * continuations, the signature).
 */
class YoutubeParams private constructor() {

    private val values = ConcurrentHashMap<String, String>()

    fun put(key: String, value: String) {
        values[key] = value
    }

    /** The stored value, or "" when there is none. */
    fun get(key: String): String = values[key] ?: ""

    companion object {
        const val xsrfTokenPrefix = "xsrfToken:"
        const val continuationPrefix = "continuation:"
        const val clickTrackingPrefix = "clickTrackingParams:"
        const val commentsContinuationPrefix = "commentsContinuation:"
        const val commentsClickTrackingPrefix = "commentsClickTrackingParams:"
        const val signatureKey = "signature"

        private val instance = YoutubeParams()

        fun getInstance(): YoutubeParams = instance
    }
}
