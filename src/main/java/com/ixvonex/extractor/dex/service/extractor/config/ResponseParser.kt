package com.ixvonex.extractor.dex.service.extractor.config

import com.google.gson.JsonObject

/** Turns a reply body into a result object for the request described by [params]. */
interface ResponseParser {
    suspend fun parse(params: JsonObject, response: String): JsonObject?
}
