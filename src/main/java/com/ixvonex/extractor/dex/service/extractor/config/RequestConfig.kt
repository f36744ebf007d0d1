package com.ixvonex.extractor.dex.service.extractor.config

import com.ixvonex.extractor.dex.ytb.request.EventRequestHandler

/** What a kind of call is, how its reply is parsed and how it is logged. */
abstract class RequestConfig {
    enum class Type { MUTATION }

    abstract val type: Type
    abstract val parser: ResponseParser
    abstract val eventRequest: EventRequestHandler
}
