package com.ixvonex.extractor.dex.service.config

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.util.BooleanUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils

/** The host's flags for a page, read from the request params; false when absent. */
object PageFlags {

    fun isCommentsDisabled(request: JsonObject): Boolean =
        BooleanUtils.toBoolean(JsonUtils.getString(request, "commentsDisabled"), false)

    fun isLikeEnabled(request: JsonObject): Boolean =
        BooleanUtils.toBoolean(JsonUtils.getString(request, "likeEnabled"), false)
}
