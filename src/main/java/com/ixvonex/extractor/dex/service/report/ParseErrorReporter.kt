// Stand-in: the parse-error report server is not here, so a report is only logged.
package com.ixvonex.extractor.dex.service.report

import com.ixvonex.extractor.dex.service.util.LogUtils

class ParseErrorReporter {

    fun report(url: String, response: String, message: String) {
        LogUtils.logger.withTag("ParseErrorReporter")
            .info("%s url: %s, response length: %d", message, url, response.length)
    }
}
