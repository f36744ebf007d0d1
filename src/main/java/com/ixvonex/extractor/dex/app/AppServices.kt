// Stand-in: the analytics server is not here, so each event is only logged.
package com.ixvonex.extractor.dex.app

import com.ixvonex.extractor.dex.service.util.LogUtils

object AppServices {

    val analytics = Analytics()

    class Analytics {
        fun log(event: String, vararg params: Pair<String, String>) {
            LogUtils.logger.withTag("Analytics").info("%s %s", event, params.toList())
        }
    }
}
