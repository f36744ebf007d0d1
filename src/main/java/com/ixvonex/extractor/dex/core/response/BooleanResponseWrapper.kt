package com.ixvonex.extractor.dex.core.response

import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper

/** A wrapper whose data is false until a result sets it. */
class BooleanResponseWrapper : BaseResponseWrapper<Boolean>(false)
