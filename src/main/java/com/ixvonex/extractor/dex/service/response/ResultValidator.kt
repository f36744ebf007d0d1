package com.ixvonex.extractor.dex.service.response

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Builds the result objects that parsers hand back: code 0 with the data, or a failure code, its
 * message and a description.
 */
object ResultValidator {

    fun success(data: JsonElement): JsonObject = JsonObject().apply {
        addProperty("code", 0)
        addProperty("msg", "success")
        add("data", data)
    }

    fun fail(code: Int, msg: String, data: String, value: JsonElement? = null): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        addProperty("desc", data)
        add("data", value)
    }
}
