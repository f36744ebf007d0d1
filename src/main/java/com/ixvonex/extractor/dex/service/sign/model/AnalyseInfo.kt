package com.ixvonex.extractor.dex.service.sign.model

/** The playback analysis of one video: its playability and what its streams need to be signed. */
class AnalyseInfo {
    var id: String = ""
    var url: String = ""
    var image: String = ""
    var title: String = ""
    var channelName: String = ""
    var duration: String = ""
    var viewCount: String = ""
    var publishAt: String = ""
    var isLive: Boolean = false
    var dashManifestUrl: String = ""
    var hlsManifestUrl: String = ""
    var source: String = ""
    var status: String = ""
    var msg: String = ""
    var isSuccessful: Boolean = false
    var needGenSig: Boolean = false
    var signSource: String = ""
    var signSts: String = ""
    var signFunc: String = ""
    var signFuncTime: Long = 0
}
