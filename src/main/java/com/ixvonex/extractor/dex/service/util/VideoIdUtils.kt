package com.ixvonex.extractor.dex.service.util

object VideoIdUtils {

    private val patterns = listOf(
        Regex("[?&]v=([\\w-]+)"),
        Regex("youtu\\.be/([\\w-]+)"),
        Regex("/(?:shorts|embed|live)/([\\w-]+)"),
    )

    /** The video id of a watch, short-link, shorts or embed url; "" when none is found. */
    fun extractId(url: String): String =
        patterns.firstNotNullOfOrNull { it.find(url)?.groupValues?.get(1) } ?: ""
}
