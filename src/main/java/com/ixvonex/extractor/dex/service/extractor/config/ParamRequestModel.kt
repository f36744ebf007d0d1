package com.ixvonex.extractor.dex.service.extractor.config

import com.google.gson.JsonObject

/** A request built from its JSON params; [request] runs it and gives the result object. */
abstract class ParamRequestModel(val params: JsonObject) {
    abstract suspend fun request(): JsonObject?
}
