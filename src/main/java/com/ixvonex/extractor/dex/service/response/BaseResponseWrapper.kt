package com.ixvonex.extractor.dex.service.response

import com.google.gson.JsonObject

/**
 * What a request hands back to the host: the result code and message, the converted data and the
 * params that came with it.
 */
open class BaseResponseWrapper<T>(var data: T?) {
    var code: Int = 0
    var msg: String = ""
    var params: JsonObject? = null
}
