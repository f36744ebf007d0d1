package com.ixvonex.extractor.dex.service.response

/** A wrapper whose data is null until a result sets it. */
class EmptyResponseBuilder<T> : BaseResponseWrapper<T>(null)
