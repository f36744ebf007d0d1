/*
 * Turns a video watch-page response into a success or failure result holding the video detail, a
 * next-page continuation and a comments continuation. parseResponse accepts either a JSON array
 * with separate player and data entries or an HTML page with embedded ytInitialPlayerResponse and
 * ytInitialData, while a prefixed reload reply refreshes the signature and fails. The player
 * response feeds parseVideoDetail and then fillAnalyseInfo, which must run second because it
 * copies the parsed fields into the analysis; the data response feeds the recommend list, the
 * watch-next results and the playlist. Tokens are also written into the shared YoutubeParams
 * store, under keys built from the request url or from the fixed suffix videoDetail.
 */
package com.ixvonex.extractor.dex.service.api.parser.web.videodetail

import android.text.TextUtils

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.app.AppServices
import com.ixvonex.extractor.dex.service.api.YoutubeParams
import com.ixvonex.extractor.dex.service.api.YtParseHelper
import com.ixvonex.extractor.dex.service.config.PageFlags
import com.ixvonex.extractor.dex.service.response.ResultValidator
import com.ixvonex.extractor.dex.service.reload.SignatureFetcher
import com.ixvonex.extractor.dex.service.report.ParseErrorReporter
import com.ixvonex.extractor.dex.service.sign.model.AnalyseInfo
import com.ixvonex.extractor.dex.service.sign.request.SignatureRequester
import com.ixvonex.extractor.dex.service.util.BooleanUtils
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.service.util.JsonUtils
import com.ixvonex.extractor.dex.service.util.LogUtils
import com.ixvonex.extractor.dex.service.util.StringUtils
import com.ixvonex.extractor.dex.service.util.UnicodeUtils
import com.ixvonex.extractor.dex.service.util.VideoIdUtils
import com.ixvonex.extractor.dex.ytb.parse.bean.playlist.PlaylistInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.video.VideoDetail
import com.ixvonex.extractor.dex.ytb.parse.bean.video.VideoItem
import com.ixvonex.extractor.dex.ytb.request.base.BaseRequest

import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Plugs into BaseRequest through three overrides: errorResponse, parseResponse and emptyResponse.
 * The failure returns in parseResponse go through errorResponse, while the private helpers fill a
 * VideoDetail in place and write continuation values into YoutubeParams.
 */
class VideoDetailParser : BaseRequest() {

    /**
     * Delegates to ResultValidator.fail; most calls in this class pass the whole response text as
     * body, so a malformed page can be inspected from the failure itself.
     */
    override suspend fun errorResponse(code: Int, msg: String, body: String): JsonObject =
        ResultValidator.fail(code, msg, body)

    // Splits the watch-page response into the player response, the initial
    // data and the XSRF token, then parses the video detail from them.
    override suspend fun parseResponse(request: JsonObject, response: String): JsonObject? {
        // Both responses are set by one of the two branches below; in the array form either can
        // stay null when no entry carries its key, which the emptiness check after the branches
        // catches.
        var playerResponse: JSONObject? = null
        var dataResponse: JSONObject? = null
        // Stays empty when no token is found, and the empty string is still stored under the xsrf
        // key later.
        var xsrfToken = ""

        // A leading bracket selects the JSON array form; any other text is treated as the HTML
        // page or as the prefixed reload reply. Example: a body starting with
        // [{"playerResponse":...},{"response":...}] takes this branch.
        if (response.startsWith("[")) {
            // JSON array variant: playerResponse and response come as separate entries.
            val arr = JSONArray(response)
            // An empty array fails here with the raw response as body, before the request url is
            // rewritten.
            if (JsonUtils.isEmpty(arr)) return errorResponse(-110000, "response is empty", response)
            // Removes these flags from the stored request url. Later keys are built from that url:
            // the xsrf token below and the comments continuation in saveCommentsParams. The
            // text must match exactly, in this order, or the url is left as it is.
            val updated = JsonUtils.getString(request, "url")
                .replace("&pbj=1&has_verified=1", "")
            // Writing the trimmed value back means videoUrl read below sees it too. Example:
            // ".../watch?v=abc&pbj=1&has_verified=1" becomes ".../watch?v=abc", and that shorter
            // url becomes part of the stored keys.
            request.addProperty("url", updated)
            // Entries are scanned in order, so a later entry with the same key overwrites an
            // earlier one; entries that are not objects are skipped.
            for (i in 0 until arr.length()) {
                val obj: JSONObject = arr.optJSONObject(i) ?: continue
                // when takes only the first matching branch, so an entry that holds both
                // playerResponse and response is read as the player response alone.
                when {
                    obj.has("playerResponse") -> playerResponse = obj.optJSONObject("playerResponse")
                    obj.has("response") -> {
                        dataResponse = obj.optJSONObject("response")
                        // The token is decoded from unicode escapes here; a missing key gives an
                        // empty string to the decoder.
                        xsrfToken = UnicodeUtils.unicodeToString(
                            obj.optString("xsrf_token", ""),
                        )
                    }
                }
            }
        } else {
            // The server asks for a reload: refresh the signature and report it.
            if (response.startsWith(")]}'")
                && "now" == JsonPathUtils.extractString(response, "\"reload\":\"", "\"")
            ) {
                // The arguments are passed as shown, and only the first element of the returned
                // pair is used, to replace the stored signature before this request fails.
                val pair = SignatureFetcher.fetch(request, true, HttpURLConnection.HTTP_OK)
                setSignature(pair.first)
                // Fails with a fixed body rather than the raw reply, so the caller sees only the
                // reload marker.
                return errorResponse(-10010000, "reload now", "{\"reload\":\"now\"}")
            }
            // Takes the object literal that follows the assignment text in the page script; the
            // prefix, spacing included, must match exactly or nothing is found.
            val playerJson = JsonPathUtils.extractJsonObject(response, "var ytInitialPlayerResponse = ")
            val dataJson = JsonPathUtils.extractJsonObject(response, "var ytInitialData = ")
            // Reads the text between the XSRF_TOKEN key and the next quote; unlike the array
            // branch, no unicode decoding is applied here.
            xsrfToken = JsonPathUtils.extractString(response, "\"XSRF_TOKEN\":\"", "\"")
            if (JsonUtils.isNullOrEmpty(playerJson) || JsonUtils.isNullOrEmpty(dataJson)) {
                // The failure tag joins a head of the page, shortened by StringUtils.truncate with
                // limit 15, and the request url around ">>", so one log line shows both what came
                // back and what was asked.
                val tag = StringUtils.truncate(response, 15) + ">>" +
                    JsonUtils.getString(request, "url")
                return errorResponse(-110000, tag, response)
            }
            // Both values are rebuilt from their string form as org.json objects, the type the
            // rest of this class reads.
            playerResponse = JSONObject(playerJson.toString())
            dataResponse = JSONObject(dataJson.toString())
        }

        // Covers both branches: the array form can lack one of its two entries even when the array
        // itself is not empty.
        if (JsonUtils.isEmpty(playerResponse) || JsonUtils.isEmpty(dataResponse)) {
            return errorResponse(-110000, "response is null or empty", response)
        }

        // Runs checkResponse on the data response before any field is parsed.
        checkResponse(dataResponse!!)

        // comments and nextPage start empty and are only filled as side effects, comments by
        // saveCommentsParams and nextPage by the continuation savers; both are serialized into
        // params at the end even when still empty.
        val videoDetail = VideoDetail()
        val comments = JsonObject()
        val nextPage = JsonObject()

        val videoUrl = JsonUtils.getString(request, "url")
        // Stored under xsrfTokenPrefix plus the trimmed url, so a lookup must use exactly the same
        // url text.
        YoutubeParams.getInstance().put(YoutubeParams.xsrfTokenPrefix + videoUrl, xsrfToken)
        // Must run before fillAnalyseInfo, which reads id, url, title, counts and manifest urls
        // from videoDetail.
        parseVideoDetail(videoUrl, videoDetail, playerResponse!!)
        // The returned analysis is not used here; its effects reach the result through the fields
        // it sets on videoDetail.
        fillAnalyseInfo(request, playerResponse, videoDetail, xsrfToken)
        // An offerId under the error screen is logged to analytics and later passed to
        // parseWatchNextResults, where the value sponsors_only_video suppresses the
        // missing-comments report.
        val offerId = JsonPathUtils.getString(
            "playabilityStatus.errorScreen.playerLegacyDesktopYpcOfferRenderer.offerId",
            playerResponse,
        )
        if (offerId.isNotEmpty()) {
            AppServices.analytics.log(
                "vip_exclusive", Pair("offerId", offerId), Pair("url", videoUrl),
            )
        }
        // nextPage is passed in the request slot, so recommend-list continuation tokens are added
        // to nextPage and not to the caller's request.
        videoDetail.videoItemList = parseRecommendList(dataResponse, nextPage)
        // Gets the original request, so the comment and like flag checks read the caller's flags
        // rather than nextPage.
        parseWatchNextResults(videoUrl, videoDetail, comments, dataResponse, request, offerId)
        parsePlaylistInfo(videoDetail, dataResponse)

        // The result nests content beside params, and nextPage and commentList are stored as JSON
        // strings rather than objects, so a consumer has to parse them again.
        val data = JsonObject().apply {
            add("content", videoDetail.convertToJson())
            add("params", JsonObject().apply {
                addProperty("nextPage", JsonUtils.toJsonString(nextPage))
                addProperty("commentList", JsonUtils.toJsonString(comments))
            })
        }
        return ResultValidator.success(data)
    }

    override suspend fun emptyResponse(request: JsonObject, response: String): JsonObject? {
        // Every empty response maps to the same no-more failure with an empty body, whatever the
        // request holds.
        return errorResponse(-110100, "no more", "")
    }

    // Requests the playback analysis, fills it from videoDetail and copies
    // the signature fields back into videoDetail.
    private suspend fun fillAnalyseInfo(
        request: JsonObject,
        playerResponse: JSONObject,
        videoDetail: VideoDetail,
        xsrfToken: String,
    ): AnalyseInfo {
        // Falls back to the id taken from the request url when the player response gave no
        // videoId.
        if (videoDetail.id.isEmpty()) {
            videoDetail.id = VideoIdUtils.extractId(JsonUtils.getString(request, "url"))
        }
        // sts from the request is passed to the requester and, on success, kept on videoDetail as
        // playbackSts.
        val sts = JsonUtils.getString(request, "sts")
        val analyse = SignatureRequester.requestSignature(
            request, playerResponse, videoDetail.id, xsrfToken, sts,
        )
        // These fields are set after requestSignature returns, so whatever it put in them is
        // replaced with the values from videoDetail; duration and viewCount become strings, e.g.
        // an unparsed count of 0 becomes "0".
        analyse.id = videoDetail.id
        analyse.url = videoDetail.url
        analyse.image = videoDetail.image
        analyse.title = videoDetail.title
        analyse.channelName = videoDetail.channelName
        analyse.duration = videoDetail.duration.toString()
        analyse.viewCount = videoDetail.viewCount.toString()
        analyse.publishAt = videoDetail.publishAt
        analyse.isLive = videoDetail.isLive
        analyse.dashManifestUrl = videoDetail.dashManifestUrl
        analyse.hlsManifestUrl = videoDetail.hlsManifestUrl
        analyse.source = "youtube"
        // The sign fields are copied back only on success; otherwise videoDetail keeps the sign
        // values it already had.
        if (analyse.isSuccessful) {
            videoDetail.playbackSts = sts
            videoDetail.signSource = analyse.signSource
            videoDetail.signSts = analyse.signSts
            videoDetail.signFunc = analyse.signFunc
            videoDetail.signFuncTime = analyse.signFuncTime
            LogUtils.logger.info(
                "PVideoDetailParser sign videoId: %s, needGenSig: %s, playbackSts: %s, signSts: %s, signSource: %s",
                videoDetail.id, analyse.needGenSig, videoDetail.playbackSts,
                videoDetail.signSts, videoDetail.signSource,
            )
        }
        // Runs on every path: the analysis status and msg replace the playabilityStatus and reason
        // that parseVideoDetail set from the player response.
        videoDetail.analyseInfo = analyse
        videoDetail.playabilityStatus = analyse.status
        videoDetail.reason = analyse.msg
        return analyse
    }

    // Reads the video fields, tracking URLs and watch-later endpoints from
    // the player response.
    private suspend fun parseVideoDetail(originalUrl: String, videoDetail: VideoDetail, response: JSONObject) {
        // All values are read into locals first and assigned in one block at the end, so a
        // JSONException raised while reading leaves videoDetail unchanged and is only logged.
        try {
            // Each safe call ends the chain on a missing level, and the elvis turns that into an
            // empty string.
            val safeUrl: String = response.optJSONObject("attestation")
                ?.optJSONObject("playerAttestationRenderer")
                ?.optJSONObject("botguardData")
                ?.optJSONObject("interpreterSafeUrl")
                ?.optString("privateDoNotAccessOrElseTrustedResourceUrlWrappedValue") ?: ""
            // tracking can be null when the response has no playbackTracking; it is handed to each
            // path lookup as is.
            val tracking = response.optJSONObject("playbackTracking")
            val qoeUrl = JsonPathUtils.getString("qoeUrl.baseUrl", tracking)
            val videoStatsPlaybackUrl = JsonPathUtils.getString("videostatsPlaybackUrl.baseUrl", tracking)
            val videoStatsWatchtimeUrl = JsonPathUtils.getString("videostatsWatchtimeUrl.baseUrl", tracking)
            val atrUrl = JsonPathUtils.getString("atrUrl.baseUrl", tracking)
            val setAwesomeUrl = JsonPathUtils.getString("setAwesomeUrl.baseUrl", tracking)
            val ptrackingUrl = JsonPathUtils.getString("ptrackingUrl.baseUrl", tracking)
            val videoDetails = response.optJSONObject("videoDetails")
            val id = JsonUtils.getString(videoDetails, "videoId")
            val image = YtParseHelper.parseThumbnail(
                JsonPathUtils.getArray("thumbnail.thumbnails", videoDetails),
            )
            // Kept as text here and converted to a number in the assignment block below.
            val duration = JsonUtils.getString(videoDetails, "lengthSeconds")
            val channelName = JsonUtils.getString(videoDetails, "author")
            val viewCount = JsonUtils.getString(videoDetails, "viewCount")
            val publishAt = JsonPathUtils.getString(
                "microformat.playerMicroformatRenderer.uploadDate", response,
            )
            // The microformat title is preferred; the videoDetails title is used only when that
            // one is empty.
            var title = JsonPathUtils.getString(
                "microformat.playerMicroformatRenderer.title.simpleText", response,
            )
            if (TextUtils.isEmpty(title)) title = JsonUtils.getString(videoDetails, "title")

            val isLive = JsonUtils.getBoolean(videoDetails, "isLive")
            val isUpcoming = JsonUtils.getBoolean(videoDetails, "isUpcoming")

            val streamingData = response.optJSONObject("streamingData")
            val dashUrl = JsonUtils.getString(streamingData, "dashManifestUrl")
            val hlsUrl = JsonUtils.getString(streamingData, "hlsManifestUrl")

            val playability = response.optJSONObject("playabilityStatus")
            var status = JsonUtils.getString(playability, "status")
            var reason = JsonUtils.getString(playability, "reason")
            // Only read under a live offline slate, so it is usually empty for ordinary videos.
            val subtitleText = JsonPathUtils.getString(
                "liveStreamability.liveStreamabilityRenderer.offlineSlate.liveStreamOfflineSlateRenderer.subtitleText.simpleText",
                playability,
            )
            var startSeconds = JsonPathUtils.getString(
                "playerConfig.playbackStartConfig.startSeconds", response,
            )
            // Defaults to "0" so the stored start offset is never empty.
            if (TextUtils.isEmpty(startSeconds)) startSeconds = "0"

            val actions = JsonPathUtils.getObject(
                "playerConfig.webPlayerConfig.webPlayerActionsPorting", response,
            )
            val watchLaterUrl = JsonPathUtils.getString(
                "addToWatchLaterCommand.commandMetadata.webCommandMetadata.apiUrl", actions,
            )
            val watchLaterTracking = JsonPathUtils.getString(
                "addToWatchLaterCommand.clickTrackingParams", actions,
            )
            val addToWatchLaterEndPoint = JsonPathUtils.getString(
                "addToWatchLaterCommand.playlistEditEndpoint", actions,
            )
            val removeFromWatchLaterEndPoint = JsonPathUtils.getString(
                "removeFromWatchLaterCommand.playlistEditEndpoint", actions,
            )

            videoDetail.apply {
                this.qoeUrl = qoeUrl
                this.videoStatsPlaybackUrl = videoStatsPlaybackUrl
                this.videoStatsWatchtimeUrl = videoStatsWatchtimeUrl.replace("s.youtube", "www.youtube")
                this.atrUrl = atrUrl
                this.setAwesomeUrl = setAwesomeUrl
                this.ptrackingUrl = ptrackingUrl
                this.id = id
                this.title = title
                this.image = image
                // Built from the parsed id, so an empty id gives a url ending in "v=".
                url = "https://www.youtube.com/watch?v=$id"
                this.originalUrl = originalUrl
                this.channelName = channelName
                // The second argument of toLong is the fallback, so an empty or non-numeric count
                // stores 0.
                this.viewCount = BooleanUtils.toLong(viewCount, 0L)
                uploadDate = publishAt
                this.duration = BooleanUtils.toLong(duration, 0L)
                playabilityStatus = status
                // Reason and subtitle are always joined with a dash, e.g. "Private video" with no
                // subtitle gives "Private video-", and two empty values give "-"; fillAnalyseInfo
                // replaces this value afterwards.
                this.reason = "$reason-$subtitleText"
                this.startSeconds = startSeconds
                this.watchLater = false
                this.watchLaterUrl = watchLaterUrl
                this.watchLaterTrackingParams = watchLaterTracking
                this.addToWatchLaterEndPoint = addToWatchLaterEndPoint
                this.removeFromWatchLaterEndPoint = removeFromWatchLaterEndPoint
                upcoming = isUpcoming
                // Upcoming videos are marked live too, so the live checks later in this class,
                // such as the view count and the comment and like reports, treat them the same.
                this.isLive = isLive or isUpcoming
                this.dashManifestUrl = dashUrl
                hlsManifestUrl = hlsUrl
                interpreterSafeUrl = safeUrl
            }
        } catch (e: JSONException) {
            LogUtils.logger.withTag("PVideoDetailParser")
                .error(e, "parseVideoDetail exception")
        }
    }

    // Continuation of the recommend list (nextContinuationData).
    private fun saveRecommendContinuation(obj: JSONObject?, request: JsonObject) {
        // Both values are stored under keys with the fixed suffix videoDetail, so they are shared
        // by every video-detail parse and the latest one replaces them; empty values are stored as
        // well.
        val token = JsonPathUtils.getString("continuation", obj)
        val tracking = JsonPathUtils.getString("clickTrackingParams", obj)
        YoutubeParams.getInstance().put(YoutubeParams.continuationPrefix + "videoDetail", token)
        YoutubeParams.getInstance().put(YoutubeParams.clickTrackingPrefix + "videoDetail", tracking)
        // Only a complete pair is added to the request, so one empty value leaves any earlier
        // continuation there.
        if (token.isNotEmpty() && tracking.isNotEmpty()) {
            request.addProperty("continuation", token)
            request.addProperty("clickTrackingParams", tracking)
        }
    }

    // Recommend list under secondaryResults: autoplay entries, item sections
    // and compact video cards.
    private fun parseRecommendList(response: JSONObject, request: JsonObject): ArrayList<VideoItem> {
        val out = ArrayList<VideoItem>()
        try {
            val secondary = JsonPathUtils.getObject(
                "contents.twoColumnWatchNextResults.secondaryResults", response,
            )
            // The older continuation shape is saved first; a continuationItemRenderer found in the
            // results loop then overwrites the same keys.
            saveRecommendContinuation(
                JsonPathUtils.getObject("secondaryResults.continuations.nextContinuationData", secondary),
                request,
            )
            val array: JSONArray? = JsonPathUtils.getArray("secondaryResults.results", secondary)
            if (!JsonUtils.isNullOrEmpty(array)) {
                val arr = array!!
                for (i in 0 until arr.length()) {
                    // getJSONObject throws on an entry that is not an object, which the catch
                    // below handles by dropping the whole list.
                    val content = arr.getJSONObject(i)
                    // Autoplay and item-section entries both hold a contents array and go through
                    // the same list parser; compact videos are added directly.
                    when {
                        content.has("compactAutoplayRenderer") -> {
                            val videoArray = JsonPathUtils.getArray(
                                "compactAutoplayRenderer.contents", content,
                            )
                            if (!JsonUtils.isNullOrEmpty(videoArray)) parseAutoPlayList(videoArray, out)
                        }
                        content.has("itemSectionRenderer") -> {
                            val videoArray = JsonPathUtils.getArray(
                                "itemSectionRenderer.contents", content,
                            )
                            if (!JsonUtils.isNullOrEmpty(videoArray)) parseAutoPlayList(videoArray, out)
                        }
                        content.has("compactVideoRenderer") -> addVideoItem(content, out)
                        content.has("continuationItemRenderer") -> saveVideoContinuation(content, request)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logger.withTag("PVideoDetailParser")
                .error(e, "parseRecommendList exception")
            // A failure discards the items gathered so far, so the caller gets an empty list
            // rather than a partial one; continuation values already stored are kept.
            out.clear()
        }
        return out
    }

    private fun addVideoItem(json: JSONObject, out: ArrayList<VideoItem>) {
        // Entries for which parseVideoItem returns null are skipped without notice.
        YtParseHelper.parseVideoItem(json)?.let(out::add)
    }

    /**
     * Handles the newer continuationItemRenderer shape. It writes the same keys as
     * saveRecommendContinuation, so the call that runs last wins.
     */
    private fun saveVideoContinuation(json: JSONObject?, request: JsonObject) {
        val token = JsonPathUtils.getString(
            "continuationItemRenderer.continuationEndpoint.continuationCommand.token", json,
        )
        val tracking = JsonPathUtils.getString(
            "continuationItemRenderer.continuationEndpoint.clickTrackingParams", json,
        )
        YoutubeParams.getInstance().put(YoutubeParams.continuationPrefix + "videoDetail", token)
        YoutubeParams.getInstance().put(YoutubeParams.clickTrackingPrefix + "videoDetail", tracking)
        // Same rule as in saveRecommendContinuation: the request only gets the pair when both
        // values are present.
        if (token.isNotEmpty() && tracking.isNotEmpty()) {
            request.addProperty("continuation", token)
            request.addProperty("clickTrackingParams", tracking)
        }
    }

    /**
     * Each entry is handed whole to addVideoItem, so YtParseHelper.parseVideoItem decides which
     * renderer inside it to read.
     */
    private fun parseAutoPlayList(array: JSONArray?, out: ArrayList<VideoItem>) {
        if (JsonUtils.isNullOrEmpty(array)) return
        for (i in 0 until array!!.length()) {
            addVideoItem(array.getJSONObject(i), out)
        }
    }

    // Playlist embedded in the watch-next response.
    private fun parsePlaylistInfo(videoDetail: VideoDetail, response: JSONObject) {
        // contents is null when the watch page has no playlist; every value below then comes out
        // empty, and a PlaylistInfo is still built with a bare host url and no videos.
        val contents = JsonPathUtils.getObject(
            "contents.twoColumnWatchNextResults.playlist.playlist", response,
        )
        // optString gives an empty string for a missing key, and the elvis covers a missing
        // playlist object.
        val title = contents?.optString("title") ?: ""
        val playlistId = contents?.optString("playlistId") ?: ""
        val urlPath = JsonPathUtils.getString(
            "endpoint.commandMetadata.webCommandMetadata.url", contents,
        )
        val channelName = JsonPathUtils.getString("ownerName.simpleText", contents)
        // An absent array becomes an empty one, so the loop below simply does not run.
        val videoArr = contents?.optJSONArray("contents") ?: JSONArray()
        val videoCount = YtParseHelper.parseText(
            JsonPathUtils.getArray("videoCountText.runs", contents),
        )
        val videoList = ArrayList<VideoItem>()
        for (i in 0 until videoArr.length()) {
            val item = videoArr.getJSONObject(i)
            // Entries that parseVideoItem rejects are skipped before any panel data is read from
            // them.
            val videoItem = YtParseHelper.parseVideoItem(item) ?: continue
            val playlistPanelVideoRenderer = item.optJSONObject("playlistPanelVideoRenderer")
            if (playlistPanelVideoRenderer != null) {
                val navigationEndpoint = JsonPathUtils.getString(
                    "navigationEndpoint.commandMetadata.webCommandMetadata.url",
                    playlistPanelVideoRenderer,
                )
                videoItem.originalUrl =
                    if (!TextUtils.isEmpty(navigationEndpoint)) "https://www.youtube.com$navigationEndpoint"
                    else videoItem.url
                videoItem.selected = playlistPanelVideoRenderer.optBoolean("selected", false)
                val menuItems = JsonPathUtils.getArray(
                    "menu.menuRenderer.items", playlistPanelVideoRenderer,
                )
                YtParseHelper.parseItemMenu(videoItem, menuItems)
            }
            videoList.add(videoItem)
        }

        var isLiked = false
        var removeLikeTrackingParams = ""
        var likeUrl = ""
        var likeEndpoint = ""
        var likeTrackingParams = ""
        var removeLikeUrl = ""
        var removeLikeEndpoint = ""

        val saveButton = JsonPathUtils.getObject(
            "saveButton.toggleButtonRenderer", contents,
        )
        // All like fields keep their empty defaults when the playlist has no save button.
        if (!JsonUtils.isEmpty(saveButton)) {
            val defaultIcon = saveButton!!.optJSONObject("defaultIcon")
            val iconType = defaultIcon?.optString("iconType") ?: ""
            // The liked state comes from isToggled whatever the icon type; the endpoints below are
            // read only for the PLAYLIST_ADD icon.
            isLiked = saveButton.optBoolean("isToggled")
            if ("PLAYLIST_ADD" == iconType) {
                val status = JsonPathUtils.getString(
                    "defaultServiceEndpoint.likeEndpoint.status", saveButton,
                )
                likeUrl = JsonPathUtils.getString(
                    "defaultServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", saveButton,
                )
                likeTrackingParams = JsonPathUtils.getString(
                    "defaultServiceEndpoint.clickTrackingParams", saveButton,
                )
                likeEndpoint = JsonPathUtils.getString(
                    "defaultServiceEndpoint.likeEndpoint", saveButton,
                )
                val toggledUrl = JsonPathUtils.getString(
                    "toggledServiceEndpoint.commandMetadata.webCommandMetadata.apiUrl", saveButton,
                )
                val toggledTrackingParams = JsonPathUtils.getString(
                    "toggledServiceEndpoint.clickTrackingParams", saveButton,
                )
                val toggledEndpoint = JsonPathUtils.getString(
                    "toggledServiceEndpoint.likeEndpoint", saveButton,
                )
                // A LIKE status on the default endpoint means the default endpoint adds the like
                // and the toggled one removes it, so the values are kept in place.
                if ("LIKE" == status) {
                    removeLikeTrackingParams = toggledTrackingParams
                    removeLikeEndpoint = toggledEndpoint
                    removeLikeUrl = toggledUrl
                } else {
                    // Otherwise the default endpoint removes the like and the
                    // toggled one adds it.
                    removeLikeTrackingParams = likeTrackingParams
                    removeLikeEndpoint = likeEndpoint
                    removeLikeUrl = likeUrl
                    likeTrackingParams = toggledTrackingParams
                    likeUrl = toggledUrl
                    likeEndpoint = toggledEndpoint
                }
            }
        }

        val playlistInfo = PlaylistInfo().apply {
            // Both id and browserId are set to the playlist id.
            id = playlistId
            browserId = playlistId
            url = "https://www.youtube.com$urlPath"
            this.title = title
            this.channelName = channelName
            this.videoCount = videoCount
            like = isLiked
            this.likeUrl = likeUrl
            this.likeEndpoint = likeEndpoint
            this.likeTrackingParams = likeTrackingParams
            this.removeLikeUrl = removeLikeUrl
            this.removeLikeEndpoint = removeLikeEndpoint
            this.removeLikeTrackingParams = removeLikeTrackingParams
            this.videoList = videoList
        }
        // The playlist is always assigned, even when the page had none.
        videoDetail.playlistInfo = playlistInfo
    }

    // results.results holds the primary info (views, date, like buttons), the
    // secondary info (channel, subscribe) and the comments section.
    private fun parseWatchNextResults(
        originalUrl: String,
        videoDetail: VideoDetail,
        comments: JsonObject,
        response: JSONObject,
        request: JsonObject,
        offerId: String,
    ) {
        val contents = JsonPathUtils.getArray(
            "contents.twoColumnWatchNextResults.results.results.contents", response,
        )
        // With no results, the error is reported and the method returns early: videoDetail keeps
        // only what the player response gave, comments stays empty, and none of the reports
        // further down are sent.
        if (JsonUtils.isNullOrEmpty(contents)) {
            ParseErrorReporter().report(requestUrl(), response.toString(),
                "parse error: videoDetail, contentArray isNullOrEmpty")
            return
        }

        // Placeholder text of the comment box; used to decide whether to flag
        // a parse error when no comment continuation was found.
        var commentHeader = ""

        for (i in 0 until contents!!.length()) {
            val content = contents.getJSONObject(i)
            when {
                content.has("videoPrimaryInfoRenderer") -> {
                    // The short count is preferred; the full count from the runs is the fallback.
                    var shortViewCount = JsonPathUtils.getString(
                        "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.shortViewCount.simpleText",
                        content,
                    )
                    if (TextUtils.isEmpty(shortViewCount)) {
                        shortViewCount = YtParseHelper.parseText(
                            JsonPathUtils.getArray(
                                "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.viewCount.runs",
                                content,
                            ),
                        )
                    }

                    // For live and upcoming videos, the count in this renderer replaces the one
                    // taken from videoDetails, which stays when this renderer's text has no digits.
                    if (videoDetail.isLive) {
                        var raw = YtParseHelper.parseText(
                            JsonPathUtils.getArray(
                                "videoPrimaryInfoRenderer.viewCount.videoViewCountRenderer.viewCount.runs",
                                content,
                            ),
                        )
                        // A "no views" text becomes "0" so it parses as zero; digitsOnly's output
                        // is parsed with the current count as fallback, so text without digits
                        // leaves the count from videoDetails.
                        if (raw.lowercase(Locale.ENGLISH).contains("no views")) raw = "0"
                        videoDetail.viewCount = BooleanUtils.toLong(BooleanUtils.digitsOnly(raw), videoDetail.viewCount)
                    }

                    val publishAt = JsonPathUtils.getString(
                        "videoPrimaryInfoRenderer.dateText.simpleText", content,
                    )
                    val actions = JsonPathUtils.getArray(
                        "videoPrimaryInfoRenderer.videoActions.menuRenderer.topLevelButtons", content,
                    )
                    // Fills the like and dislike fields from the top-level buttons; the
                    // missing-like report below reads likeParams set there.
                    parseVideoActions(videoDetail, actions)
                    videoDetail.shortViewCount = shortViewCount
                    // fillAnalyseInfo has already copied publishAt into the analysis, so this date
                    // text reaches videoDetail but not the analysis.
                    videoDetail.publishAt = publishAt
                }
                content.has("videoSecondaryInfoRenderer") -> {
                    LogUtils.logger.withTag("PVideoDetailParser").debug("parse subscriber begin")
                    val subscriberCount = parseSubscriberCount(content)
                    val subscribeButton = JsonPathUtils.getObject(
                        "videoSecondaryInfoRenderer.subscribeButton.subscribeButtonRenderer", content,
                    )
                    // Read as text and converted with toBoolean below, with false as the fallback.
                    val subscribed = JsonPathUtils.getString("subscribed", subscribeButton)
                    val subscribeUrl = JsonPathUtils.getString(
                        "onSubscribeEndpoints.commandMetadata.webCommandMetadata.apiUrl", subscribeButton,
                    )
                    val subscribeParam = JsonPathUtils.getString(
                        "onSubscribeEndpoints.subscribeEndpoint", subscribeButton,
                    )
                    val subscribeClickParams = JsonPathUtils.getString(
                        "onSubscribeEndpoints.clickTrackingParams", subscribeButton,
                    )

                    // The unsubscribe path is hidden behind a confirmDialogRenderer.
                    val confirmServiceEndpoint = JsonPathUtils.getObject(
                        "onUnsubscribeEndpoints.signalServiceEndpoint.actions.openPopupAction.popup.confirmDialogRenderer.confirmButton.buttonRenderer.serviceEndpoint",
                        subscribeButton,
                    )
                    var unsubscribeUrl = ""
                    var unsubscribeParam = ""
                    var unsubscribeClickParams = ""
                    // The unsubscribe values stay empty when the confirm dialog is absent, which
                    // triggers the subscribe report below when reporting is on.
                    if (!JsonUtils.isEmpty(confirmServiceEndpoint)) {
                        unsubscribeUrl = JsonPathUtils.getString(
                            "commandMetadata.webCommandMetadata.apiUrl", confirmServiceEndpoint,
                        )
                        unsubscribeParam = JsonPathUtils.getString(
                            "unsubscribeEndpoint", confirmServiceEndpoint,
                        )
                        unsubscribeClickParams = JsonPathUtils.getString(
                            "clickTrackingParams", confirmServiceEndpoint,
                        )
                    }
                    LogUtils.logger.withTag("PVideoDetailParser")
                        .debug(
                            "parse videoDetail subscriber, isSubscribed: $subscribed, subscribeParam: $subscribeParam, unsubscribeParam: $unsubscribeParam",
                        )

                    val videoOwner = JsonPathUtils.getObject(
                        "videoSecondaryInfoRenderer.owner.videoOwnerRenderer", content,
                    )
                    val thumbnails = JsonPathUtils.getArray(
                        "thumbnail.thumbnails", videoOwner,
                    )
                    val rawChannelIcon = YtParseHelper.parseThumbnail(thumbnails)
                    val channelName = JsonPathUtils.getString(
                        "title.runs.text", videoOwner,
                    )
                    val rawChannelUrl = JsonPathUtils.getString(
                        "title.runs.navigationEndpoint.commandMetadata.webCommandMetadata.url", videoOwner,
                    )
                    val channelId = JsonPathUtils.getString(
                        "title.runs.navigationEndpoint.browseEndpoint.browseId", videoOwner,
                    )
                    val des = parseDescription(
                        JsonPathUtils.getArray(
                            "videoSecondaryInfoRenderer.description.runs", content,
                        ),
                    )

                    videoDetail.apply {
                        this.des = des
                        this.subscriberCount = subscriberCount
                        this.subscribed = BooleanUtils.toBoolean(subscribed, false)
                        this.subscribeUrl = subscribeUrl
                        this.subscribeParam = subscribeParam
                        this.subscribeClickParams = subscribeClickParams
                        this.unsubscribeUrl = unsubscribeUrl
                        this.unsubscribeParam = unsubscribeParam
                        this.unsubscribeClickParams = unsubscribeClickParams
                        channelIcon =
                            if (rawChannelIcon.startsWith("http")) rawChannelIcon
                            else "https:$rawChannelIcon"
                        this.channelName = channelName
                        channelUrl =
                            if (rawChannelUrl.startsWith("http")) rawChannelUrl
                            else "https://www.youtube.com$rawChannelUrl"
                        this.channelId = channelId
                        watchLater = false
                    }
                }
                content.has("itemSectionRenderer") -> {
                    // The header is recorded for every item section, so the last section read
                    // decides the value used by the report check.
                    commentHeader = JsonPathUtils.getString(
                        "itemSectionRenderer.contents.commentsEntryPointHeaderRenderer.simpleboxPlaceholder.runs.text",
                        content,
                    )
                    val continuationEndpoint = JsonPathUtils.getObject(
                        "itemSectionRenderer.contents.continuationItemRenderer.continuationEndpoint",
                        content,
                    )
                    // A continuation endpoint sets up comment loading; without one, the message
                    // text is kept instead, such as a notice shown in place of comments.
                    if (!JsonUtils.isEmpty(continuationEndpoint)) {
                        saveCommentsParams(originalUrl, comments, continuationEndpoint)
                    } else {
                        videoDetail.commentsText = JsonPathUtils.getString(
                            "itemSectionRenderer.contents.messageRenderer.text.runs.text",
                            content,
                        )
                    }
                }
            }
        }

        // The missing-comments report is sent only when all of these hold: no comment
        // continuation, not live, comments not disabled for the request, no message text, no
        // comment header, and not a sponsors-only offer.
        if (JsonUtils.isNullOrEmpty(comments) && !videoDetail.isLive &&
            !PageFlags.isCommentsDisabled(request) &&
            videoDetail.commentsText.isNullOrEmpty() && commentHeader.isEmpty() &&
            "sponsors_only_video" != offerId
        ) {
            ParseErrorReporter().report(requestUrl(), response.toString(),
                "parse error: videoDetail, comments params isNullOrEmpty")
        }

        // Reported only when likes are enabled for the request, reportEnabled() returns "1", and
        // the video is not live.
        if (PageFlags.isLikeEnabled(request) && reportEnabled() == "1" &&
            videoDetail.likeParams.isEmpty() && !videoDetail.isLive
        ) {
            ParseErrorReporter().report(requestUrl(), response.toString(),
                "parse error: videoDetail, like params isNullOrEmpty")
        }

        // Unlike the like check, this one has no live exception, and it fires when either the
        // subscribe or the unsubscribe param is empty.
        if (PageFlags.isLikeEnabled(request) && reportEnabled() == "1" &&
            (videoDetail.subscribeParam.isEmpty() || videoDetail.unsubscribeParam.isEmpty())
        ) {
            ParseErrorReporter().report(requestUrl(), response.toString(),
                "parse error: videoDetail, subscribe or unsubscribe params isEmpty")
        }
    }

    private fun saveCommentsParams(
        originalUrl: String,
        comments: JsonObject,
        continuationEndpoint: JSONObject,
    ) {
        // Values are stored under prefixes plus originalUrl even when empty, and a later item
        // section with a continuation overwrites them.
        val url =
            JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", continuationEndpoint)
        val token = JsonPathUtils.getString("continuationCommand.token", continuationEndpoint)
        val clickTrackingParams =
            JsonUtils.getString(continuationEndpoint, "clickTrackingParams")
        YoutubeParams.getInstance().put(YoutubeParams.commentsContinuationPrefix + originalUrl, token)
        YoutubeParams.getInstance().put(YoutubeParams.commentsClickTrackingPrefix + originalUrl,
            clickTrackingParams)
        // The comments object gets a complete set only when token and click tracking are both
        // present; the url is added even if it is empty.
        if (token.isNotEmpty() && clickTrackingParams.isNotEmpty()) {
            comments.addProperty("url", url)
            comments.addProperty("endpoint", token)
            comments.addProperty("clickTrackingParams", clickTrackingParams)
        }
    }

    private fun parseVideoActions(videoDetail: VideoDetail, actions: JSONArray?) {
        if (JsonUtils.isNullOrEmpty(actions)) return
        try {
            // The videoDetail fields are set per action, so if an action throws, the values from
            // earlier actions stay in place.
            for (i in 0 until actions!!.length()) {
                val action = actions.getJSONObject(i)
                // Only toggle buttons are read; any other top-level button is skipped.
                if (!action.has("toggleButtonRenderer")) continue
                val iconType =
                    JsonPathUtils.getString("toggleButtonRenderer.defaultIcon.iconType", action)
                val defaultEndpoint =
                    JsonPathUtils.getObject("toggleButtonRenderer.defaultServiceEndpoint", action)
                val toggledEndpoint =
                    JsonPathUtils.getObject("toggleButtonRenderer.toggledServiceEndpoint", action)
                LogUtils.logger.withTag("PVideoDetailParser")
                    .debug("parse videoDetail like begin, iconType: $iconType")
                // Only the LIKE and DISLIKE icons are handled; any other icon type passes without
                // effect.
                when (iconType) {
                    "LIKE" -> {
                        val isToggled =
                            JsonPathUtils.getString("toggleButtonRenderer.isToggled", action)
                        // The count is taken from the accessibility label, reduced by digitsOnly
                        // and parsed with 0 as fallback.
                        val likeCount = JsonPathUtils.getString(
                            "toggleButtonRenderer.defaultText.accessibility.accessibilityData.label",
                            action,
                        )
                        var likeUrl = JsonPathUtils.getString(
                            "commandMetadata.webCommandMetadata.apiUrl", defaultEndpoint,
                        )
                        // Falls back to the commandExecutorCommand path when the direct apiUrl is
                        // empty; the params below use the same two-step lookup.
                        if (TextUtils.isEmpty(likeUrl)) likeUrl = JsonPathUtils.getString(
                            "commandExecutorCommand.commands.commandMetadata.webCommandMetadata.apiUrl",
                            defaultEndpoint,
                        )
                        var likeParams = JsonPathUtils.getString("likeEndpoint", defaultEndpoint)
                        if (TextUtils.isEmpty(likeParams)) likeParams = JsonPathUtils.getString(
                            "commandExecutorCommand.commands.likeEndpoint", defaultEndpoint,
                        )
                        val toggledClickTrackingParams =
                            JsonPathUtils.getString("clickTrackingParams", defaultEndpoint)
                        val removeLikeUrl = JsonPathUtils.getString(
                            "commandMetadata.webCommandMetadata.apiUrl", toggledEndpoint,
                        )
                        val removeLikeParams =
                            JsonPathUtils.getString("likeEndpoint", toggledEndpoint)
                        videoDetail.apply {
                            liked = BooleanUtils.toBoolean(isToggled, false)
                            this.likeCount = BooleanUtils.toLong(BooleanUtils.digitsOnly(likeCount), 0L)
                            this.likeUrl = likeUrl
                            this.likeParams = likeParams
                            this.toggledLikeClickTrackingParams = toggledClickTrackingParams
                            this.removeLikeUrl = removeLikeUrl
                            this.removeLikeParams = removeLikeParams
                        }
                        LogUtils.logger.withTag("PVideoDetailParser")
                            .debug(
                                "parse videoDetail like, isLiked: $isToggled, likeParams: $likeParams, removeLikeParams: $removeLikeParams",
                            )
                    }
                    "DISLIKE" -> {
                        val isToggled =
                            JsonPathUtils.getString("toggleButtonRenderer.isToggled", action)
                        // Mirrors the LIKE branch with the same paths, writing to the dislike
                        // fields.
                        val dislikeCount = JsonPathUtils.getString(
                            "toggleButtonRenderer.defaultText.accessibility.accessibilityData.label",
                            action,
                        )
                        var dislikeUrl = JsonPathUtils.getString(
                            "commandMetadata.webCommandMetadata.apiUrl", defaultEndpoint,
                        )
                        if (TextUtils.isEmpty(dislikeUrl)) dislikeUrl = JsonPathUtils.getString(
                            "commandExecutorCommand.commands.commandMetadata.webCommandMetadata.apiUrl",
                            defaultEndpoint,
                        )
                        var dislikeParams =
                            JsonPathUtils.getString("likeEndpoint", defaultEndpoint)
                        if (TextUtils.isEmpty(dislikeParams)) dislikeParams =
                            JsonPathUtils.getString(
                                "commandExecutorCommand.commands.likeEndpoint", defaultEndpoint,
                            )
                        val toggledClickTrackingParams =
                            JsonPathUtils.getString("clickTrackingParams", defaultEndpoint)
                        val removeDislikeUrl = JsonPathUtils.getString(
                            "commandMetadata.webCommandMetadata.apiUrl", toggledEndpoint,
                        )
                        val removeDislikeParams =
                            JsonPathUtils.getString("likeEndpoint", toggledEndpoint)
                        videoDetail.apply {
                            disliked = BooleanUtils.toBoolean(isToggled, false)
                            this.dislikeCount = BooleanUtils.toLong(
                                BooleanUtils.digitsOnly(dislikeCount), 0L,
                            )
                            this.dislikeUrl = dislikeUrl
                            this.dislikeParams = dislikeParams
                            this.toggledDislikeClickTrackingParams = toggledClickTrackingParams
                            this.removeDislikeUrl = removeDislikeUrl
                            this.removeDislikeParams = removeDislikeParams
                        }
                        LogUtils.logger.withTag("PVideoDetailParser")
                            .debug(
                                "parse videoDetail dislike, isDisliked: $isToggled, dislikeParams: $dislikeParams, removeDislikeParams: $removeDislikeParams",
                            )
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logger.withTag("PVideoDetailParser")
                .error(e, "parseVideoActions exception")
        }
    }

    private fun parseDescription(descArray: JSONArray?): String {
        if (JsonUtils.isNullOrEmpty(descArray)) return ""
        val arr = descArray!!
        // Runs that have a navigation endpoint with a usable url become anchors, and all other
        // runs become encoded text. Example: runs "See " and "link" with an endpoint give "See <a
        // href=\"...\">link</a>".
        val descriptionBuilder = StringBuilder()
        for (i in 0 until arr.length()) {
            val descObj = arr.getJSONObject(i)
            val text = JsonUtils.getString(descObj, "text")
            if (descObj.has("navigationEndpoint")) {
                val navigationEndpoint = descObj.getJSONObject("navigationEndpoint")
                val url = YtParseHelper.parseNavigationUrl(navigationEndpoint)
                // When the endpoint yields an empty url, the run falls through and is added as
                // plain encoded text.
                if (!TextUtils.isEmpty(url)) {
                    descriptionBuilder
                        .append("<a href=\"")
                        .append(TextUtils.htmlEncode(url))
                        .append("\">")
                        .append(TextUtils.htmlEncode(text))
                        .append("</a>")
                    continue
                }
            }
            // The text is HTML-encoded before the line breaks are inserted, so the <br> tags added
            // below are not escaped.
            descriptionBuilder.append(TextUtils.htmlEncode(text))
        }
        // Converts newlines to <br> and double spaces to " &nbsp;" to keep the spacing in HTML.
        // Example: "a  b" becomes "a &nbsp;b", and four spaces become " &nbsp; &nbsp;".
        return descriptionBuilder.toString()
            .replace(Regex("\\n"), "<br>")
            .replace(Regex(" {2}"), " &nbsp;")
    }

    private fun parseSubscriberCount(secondaryInfo: JSONObject): String {
        val owner = JsonPathUtils.getObject(
            "videoSecondaryInfoRenderer.owner.videoOwnerRenderer.subscriberCountText",
            secondaryInfo,
        )
        // The simpleText form is preferred; the runs form is read only when it is empty.
        val simpleText = JsonUtils.getString(owner, "simpleText")
        if (simpleText.isNotEmpty()) return simpleText
        // The runs value is taken as JSON text and parsed again; an empty value returns an empty
        // count.
        val json = JsonUtils.getString(owner, "runs").ifEmpty { null } ?: return ""
        val runs = JSONArray(json)
        // Only the first run is used, e.g. runs [{"text":"1.2M subscribers"}] give "1.2M
        // subscribers".
        return if (runs.length() > 0) runs.getJSONObject(0).optString("text") else ""
    }
}
