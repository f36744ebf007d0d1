/*
 * Configures mutation requests so that their response body is never parsed and their events go
 * through LogEventRequest.
 */
package com.ixvonex.extractor.dex.ytb.request.mutation

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.extractor.config.RequestConfig
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.ytb.request.EventRequestHandler
import com.ixvonex.extractor.dex.service.extractor.config.ResponseParser
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest

class MutationRequestConfig : RequestConfig() {

    override val type = RequestConfig.Type.MUTATION

    /**
     * Each read of parser or eventRequest builds a new object, so no parser or event state is
     * shared between requests.
     */
    override val parser: ResponseParser
        get() = EmptyResponseParser()

    override val eventRequest: EventRequestHandler
        get() = LogEventRequest()

    class EmptyResponseParser : BaseRequest() {
        // Every outcome, errors and empty bodies included, becomes a success with an empty object,
        // so a mutation never reports a failure from this parser.
        override suspend fun errorResponse(errCode: Int, errMsg: String, response: String): JsonObject {
            return ResultValidator.success(JsonObject())
        }

        override suspend fun parseResponse(requestParams: JsonObject, response: String): JsonObject {
            return ResultValidator.success(JsonObject())
        }

        override suspend fun emptyResponse(requestParams: JsonObject, response: String): JsonObject {
            return ResultValidator.success(JsonObject())
        }
    }
}
