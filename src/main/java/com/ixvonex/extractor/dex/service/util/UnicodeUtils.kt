package com.ixvonex.extractor.dex.service.util

object UnicodeUtils {

    private val escape = Regex("\\\\u([0-9a-fA-F]{4})")

    /** Turns each "\uXXXX" escape in [text] into its character; other text stays as it is. */
    fun unicodeToString(text: String): String =
        escape.replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}
