package com.ixvonex.extractor.dex.service.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import org.json.JSONArray
import org.json.JSONObject
import java.io.StringReader

/**
 * Reads dotted paths such as "a.b.c" on org.json objects. Where a step meets an array, the first
 * element that holds the next key is taken.
 */
object JsonPathUtils {

    /** The value at [path] as text: a string as it is, any other value as its JSON text, "" when missing. */
    fun getString(path: String, json: JSONObject?): String = JsonUtils.asText(find(path, json))

    /** The same on JSON text, which must hold an object. */
    fun getString(path: String, json: String): String = getString(path, JSONObject(json))

    fun getObject(path: String, json: JSONObject?): JSONObject? = find(path, json) as? JSONObject

    fun getArray(path: String, json: JSONObject?): JSONArray? = find(path, json) as? JSONArray

    /** The text between the first [before] and the next [after], or "" when either is missing. */
    fun extractString(text: String, before: String, after: String): String {
        val start = text.indexOf(before)
        if (start < 0) return ""
        val from = start + before.length
        val end = text.indexOf(after, from)
        return if (end < 0) "" else text.substring(from, end)
    }

    /** The JSON object that starts right after [before] in [text]; null when there is none. */
    fun extractJsonObject(text: String, before: String): JsonObject? {
        val start = text.indexOf(before)
        if (start < 0) return null
        return try {
            val reader = JsonReader(StringReader(text.substring(start + before.length)))
            JsonParser.parseReader(reader) as? JsonObject
        } catch (e: Exception) {
            null
        }
    }

    private fun find(path: String, json: JSONObject?): Any? {
        var current: Any? = json
        for (key in path.split('.')) {
            current = when (val node = current) {
                is JSONObject -> node.opt(key)
                is JSONArray -> (0 until node.length()).map { node.opt(it) }
                    .firstOrNull { it is JSONObject && it.has(key) }
                    ?.let { (it as JSONObject).opt(key) }
                else -> null
            }
        }
        return current
    }
}
