package com.ixvonex.extractor.dex.service.util

/**
 * Reads booleans and numbers out of the text that page fields carry.
 */
object BooleanUtils {

    /** "true" or "false" in any case; [default] for anything else. */
    fun toBoolean(text: String?, default: Boolean): Boolean = when {
        "true".equals(text, ignoreCase = true) -> true
        "false".equals(text, ignoreCase = true) -> false
        else -> default
    }

    fun toLong(text: String?, default: Long): Long = text?.trim()?.toLongOrNull() ?: default

    /** Only the digits of [text]: "1,234 views" gives "1234". */
    fun digitsOnly(text: String?): String = text.orEmpty().filter { it in '0'..'9' }
}
