/*
 * Holds one video card as text fields with "" defaults; duration, viewCount and publishAt stay as
 * the page's text, unlike VideoDetail, which keeps counts and duration as Long.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.video

/** A video card in a list: recommendations or a playlist's videos. */
class VideoItem {
    var id: String = ""
    var title: String = ""
    var image: String = ""
    var url: String = ""
    var originalUrl: String = ""
    var channelName: String = ""
    var duration: String = ""
    var viewCount: String = ""
    var publishAt: String = ""
    var selected: Boolean = false
    var watchLaterUrl: String = ""
    var watchLaterTrackingParams: String = ""
    var addToWatchLaterEndPoint: String = ""
    var removeUrl: String = ""
    var removeTrackingParams: String = ""
    var removeEndPoint: String = ""
}
