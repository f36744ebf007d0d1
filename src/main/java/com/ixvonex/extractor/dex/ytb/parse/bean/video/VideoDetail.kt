/*
 * Collects what a watch page tells about one video into plain fields, and convertToJson turns the
 * whole object into gson JSON by reflection, so each field name becomes a key for the host.
 * AnalyseInfo, PlaylistInfo and the VideoItem list go out as nested objects and arrays, and gson
 * by default leaves out the null ones.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.video

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.sign.model.AnalyseInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.playlist.PlaylistInfo

/** Everything a watch page tells about one video. */
class VideoDetail {
    var id: String = ""
    var title: String = ""
    var image: String = ""
    var url: String = ""
    var originalUrl: String = ""
    var channelName: String = ""
    var channelId: String = ""
    var channelUrl: String = ""
    var channelIcon: String = ""
    /**
     * The counts and duration are Long, default 0 and go out as JSON numbers, while shortViewCount
     * keeps the page's text.
     */
    var viewCount: Long = 0
    var shortViewCount: String = ""
    var duration: Long = 0
    var uploadDate: String = ""
    var publishAt: String = ""
    var des: String = ""
    var isLive: Boolean = false
    var upcoming: Boolean = false
    var playabilityStatus: String = ""
    var reason: String = ""
    var startSeconds: String = ""
    var dashManifestUrl: String = ""
    var hlsManifestUrl: String = ""
    var interpreterSafeUrl: String = ""
    var qoeUrl: String = ""
    var videoStatsPlaybackUrl: String = ""
    var videoStatsWatchtimeUrl: String = ""
    var atrUrl: String = ""
    var setAwesomeUrl: String = ""
    var ptrackingUrl: String = ""
    var watchLater: Boolean = false
    var watchLaterUrl: String = ""
    var watchLaterTrackingParams: String = ""
    var addToWatchLaterEndPoint: String = ""
    var removeFromWatchLaterEndPoint: String = ""
    var liked: Boolean = false
    var likeCount: Long = 0
    var likeUrl: String = ""
    var likeParams: String = ""
    var toggledLikeClickTrackingParams: String = ""
    var removeLikeUrl: String = ""
    var removeLikeParams: String = ""
    var disliked: Boolean = false
    var dislikeCount: Long = 0
    var dislikeUrl: String = ""
    var dislikeParams: String = ""
    var toggledDislikeClickTrackingParams: String = ""
    var removeDislikeUrl: String = ""
    var removeDislikeParams: String = ""
    var subscriberCount: String = ""
    var subscribed: Boolean = false
    var subscribeUrl: String = ""
    var subscribeParam: String = ""
    var subscribeClickParams: String = ""
    var unsubscribeUrl: String = ""
    var unsubscribeParam: String = ""
    var unsubscribeClickParams: String = ""
    var commentsText: String = ""
    /**
     * signSource, signSts, signFunc and signFuncTime share names and types with AnalyseInfo's
     * fields.
     */
    var playbackSts: String = ""
    var signSource: String = ""
    var signSts: String = ""
    var signFunc: String = ""
    var signFuncTime: Long = 0
    var analyseInfo: AnalyseInfo? = null
    /**
     * Declared non-null and started empty, so the JSON always holds an array here, even when no
     * recommendations were read.
     */
    var videoItemList: ArrayList<VideoItem> = ArrayList()
    var playlistInfo: PlaylistInfo? = null

    fun convertToJson(): JsonObject = Gson().toJsonTree(this).asJsonObject
}
