package com.ixvonex.extractor.dex.service.util

object StringUtils {

    /** At most the first [maxLength] characters of [text]. */
    fun truncate(text: String?, maxLength: Int): String = text.orEmpty().take(maxLength)
}
