package com.ixvonex.extractor.dex.service.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Field reads on gson and org.json objects that give "" or null instead of throwing.
 */
@OptIn(ExperimentalContracts::class)
object JsonUtils {

    /** A string field as it is, any other value as its JSON text, "" when missing or null. */
    fun getString(json: JsonObject?, key: String): String {
        val element = json?.get(key)
        return when {
            element == null || element.isJsonNull -> ""
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }

    fun getString(json: JSONObject?, key: String): String = asText(json?.opt(key))

    fun getBoolean(json: JSONObject?, key: String): Boolean = json?.optBoolean(key, false) ?: false

    fun getObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    fun getArray(json: JsonObject?, key: String): JsonArray? = json?.get(key) as? JsonArray

    fun toJsonString(json: JsonElement): String = json.toString()

    fun isEmpty(json: JSONObject?): Boolean {
        contract { returns(false) implies (json != null) }
        return json == null || json.length() == 0
    }

    fun isEmpty(json: JSONArray): Boolean = json.length() == 0

    fun isNullOrEmpty(json: JSONArray?): Boolean {
        contract { returns(false) implies (json != null) }
        return json == null || json.length() == 0
    }

    fun isNullOrEmpty(json: JsonObject?): Boolean {
        contract { returns(false) implies (json != null) }
        return json == null || json.size() == 0
    }

    /** An org.json value as text: a string as it is, anything else as its JSON text, "" for none. */
    internal fun asText(value: Any?): String = when (value) {
        null, JSONObject.NULL -> ""
        is String -> value
        else -> value.toString()
    }
}
