package com.ixvonex.extractor.dex.ytb.parse.bean.account.channel

/** The signed-in account's channel, as the host last set it. */
object AccountChannel {
    var channelId: String = ""

    fun hasChannel(): Boolean = channelId.isNotEmpty()
}
