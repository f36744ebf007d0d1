/*
 * Gives one shared logger and tagged copies of it; each TagLogger sends its messages to the
 * java.util.logging Logger named by its tag.
 */
package com.ixvonex.extractor.dex.service.util

import java.util.logging.Level
import java.util.logging.Logger

object LogUtils {

    val logger = TagLogger("extractor")

    /** A logger that writes through java.util.logging under its tag. */
    class TagLogger(private val tag: String) {
        private val log: Logger = Logger.getLogger(tag)

        fun withTag(tag: String) = TagLogger(tag)

        fun info(format: String, vararg args: Any?) {
            // String.format runs before the level check, so the arguments are formatted even when
            // INFO is off.
            log.info(String.format(format, *args))
        }

        fun debug(message: String) {
            log.fine(message)
        }

        fun error(e: Throwable, message: String) {
            log.log(Level.SEVERE, message, e)
        }
    }
}
