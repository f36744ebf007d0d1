package com.ixvonex.extractor.dex.ytb.request

import com.google.gson.JsonObject

/** Sends one logging call built from [requestParams] and [payload]; gives the reply body. */
interface EventRequestHandler {
    suspend fun request(requestParams: JsonObject, payload: JsonObject): String
}
