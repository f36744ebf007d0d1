/*
 * Turns the shared pieces of YouTube renderer JSON into plain strings and VideoItem fields. These
 * are thumbnails, text runs, compact or playlist video cards, menu entries and link endpoints.
 * Every reader returns "" or null rather than throwing when a path is missing, and parseVideoItem
 * builds on parseThumbnail and parseText through the private text helper. No state is kept between
 * calls, apart from the compiled redirect pattern.
 */
package com.ixvonex.extractor.dex.service.api

import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import com.ixvonex.extractor.dex.ytb.constant.HotFixYtbUrlDef
import com.ixvonex.extractor.dex.ytb.parse.bean.video.VideoItem
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

/**
 * Reads the pieces that many YouTube renderers share: thumbnails, text runs, video cards, menus
 * and link endpoints.
 */
object YtParseHelper {

    /**
     * Captures the raw value of the q query parameter, up to the next & or the end of the link.
     */
    private val redirectTarget = Regex("[?&]q=([^&]*)")

    /** The url of the last (largest) thumbnail, or "". */
    fun parseThumbnail(thumbnails: JSONArray?): String {
        if (thumbnails == null || thumbnails.length() == 0) return ""
        // The last entry is taken as the largest. A non-object entry there also gives "".
        return thumbnails.optJSONObject(thumbnails.length() - 1)?.optString("url").orEmpty()
    }

    /** The texts of all runs, joined. */
    fun parseText(runs: JSONArray?): String {
        if (runs == null) return ""
        // Runs without a text field add nothing, so the joined result never contains "null".
        return (0 until runs.length()).joinToString("") { runs.optJSONObject(it)?.optString("text").orEmpty() }
    }

    /** A video card from a compactVideoRenderer or playlistPanelVideoRenderer entry; null for anything else. */
    fun parseVideoItem(json: JSONObject): VideoItem? {
        // compactVideoRenderer is checked first, so it wins if an entry somehow has both.
        val renderer = json.optJSONObject("compactVideoRenderer")
            ?: json.optJSONObject("playlistPanelVideoRenderer") ?: return null
        val id = renderer.optString("videoId")
        // A card without a videoId is dropped, since its url is built from the id.
        if (id.isEmpty()) return null
        return VideoItem().apply {
            this.id = id
            title = text(renderer, "title")
            image = parseThumbnail(JsonPathUtils.getArray("thumbnail.thumbnails", renderer))
            // The long byline is preferred, and the short one is used only when the long one
            // yields "".
            channelName = text(renderer, "longBylineText").ifEmpty { text(renderer, "shortBylineText") }
            duration = text(renderer, "lengthText")
            viewCount = text(renderer, "viewCountText")
            publishAt = text(renderer, "publishedTimeText")
            url = String.format(HotFixYtbUrlDef.videoItemHtmlUrl, id)
            originalUrl = url
        }
    }

    /** Reads the watch-later and remove entries of a video's menu into [item]. */
    fun parseItemMenu(item: VideoItem, menuItems: JSONArray?) {
        if (menuItems == null) return
        for (i in 0 until menuItems.length()) {
            // Entries that are not menuServiceItemRenderer are skipped.
            val entry = menuItems.optJSONObject(i)?.optJSONObject("menuServiceItemRenderer") ?: continue
            val endpoint = entry.optJSONObject("serviceEndpoint")
            val apiUrl = JsonPathUtils.getString("commandMetadata.webCommandMetadata.apiUrl", endpoint)
            val trackingParams = JsonPathUtils.getString("clickTrackingParams", endpoint)
            val editEndpoint = JsonPathUtils.getString("playlistEditEndpoint", endpoint)
            // Other icon types are ignored. A later entry with the same icon overwrites the
            // earlier one's fields.
            when (JsonPathUtils.getString("icon.iconType", entry)) {
                "ADD_TO_WATCH_LATER" -> {
                    item.watchLaterUrl = apiUrl
                    item.watchLaterTrackingParams = trackingParams
                    item.addToWatchLaterEndPoint = editEndpoint
                }
                "DELETE" -> {
                    item.removeUrl = apiUrl
                    item.removeTrackingParams = trackingParams
                    item.removeEndPoint = editEndpoint
                }
            }
        }
    }

    /** The absolute url a link run leads to; a redirect link gives its target; "" when there is none. */
    fun parseNavigationUrl(endpoint: JSONObject): String {
        val link = JsonPathUtils.getString("urlEndpoint.url", endpoint)
        if (link.isNotEmpty()) {
            val target = redirectTarget.find(link)?.groupValues?.get(1)
            return if (target != null && link.contains("/redirect?")) URLDecoder.decode(target, "UTF-8") else link
        }
        val path = JsonPathUtils.getString("commandMetadata.webCommandMetadata.url", endpoint)
        // A site-relative path such as /watch?v=abc is prefixed with the home page url. Any other
        // value, including "", is returned as it is.
        return if (path.startsWith("/")) HotFixYtbUrlDef.URL_YTB_HOME_PAGE + path else path
    }

    /**
     * simpleText is tried first, and the runs are joined only when it is empty.
     */
    private fun text(renderer: JSONObject, key: String): String =
        JsonPathUtils.getString("$key.simpleText", renderer)
            .ifEmpty { parseText(JsonPathUtils.getArray("$key.runs", renderer)) }
}
