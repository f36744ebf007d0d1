package com.ixvonex.extractor.dex.service.util

object StringUtils {

    /** At most the first [maxLength] characters of [text]. */
    fun truncate(text: String?, maxLength: Int): String {
        val value = text.orEmpty()
        return if (value.length <= maxLength) value else value.substring(0, maxLength)
    }
}
