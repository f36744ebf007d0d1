package com.ixvonex.extractor.dex.ytb.parse.bean.playlist

import com.ixvonex.extractor.dex.ytb.parse.bean.video.VideoItem

/** The playlist a watch page plays from, with its videos and its save (like) endpoints. */
class PlaylistInfo {
    var id: String = ""
    var browserId: String = ""
    var url: String = ""
    var title: String = ""
    var channelName: String = ""
    var videoCount: String = ""
    var like: Boolean = false
    var likeUrl: String = ""
    var likeEndpoint: String = ""
    var likeTrackingParams: String = ""
    var removeLikeUrl: String = ""
    var removeLikeEndpoint: String = ""
    var removeLikeTrackingParams: String = ""
    var videoList: ArrayList<VideoItem> = ArrayList()
}
