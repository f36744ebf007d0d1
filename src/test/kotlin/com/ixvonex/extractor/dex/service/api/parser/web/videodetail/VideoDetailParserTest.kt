/*
 * Checks that VideoDetailParser turns a watch page into one video's content plus the continuations
 * for the next calls. page() wraps the player and data JSON from test resources in the HTML layout
 * the parser searches: a ytcfg XSRF_TOKEN, ytInitialPlayerResponse and ytInitialData. The array
 * test feeds the same JSON in the pbj=1 form instead. Besides returning data, the parser writes
 * tokens and continuations into the YoutubeParams singleton, keyed by a prefix plus the video url,
 * and the tests read them back from there. The error test covers empty, partial, reload and blank
 * replies with their codes.
 */
package com.ixvonex.extractor.dex.service.api.parser.web.videodetail

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvonex.extractor.dex.StandInTestBase
import com.ixvonex.extractor.dex.service.api.YoutubeParams
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class VideoDetailParserTest : StandInTestBase() {

    private val player = javaClass.getResource("/watch/player.json")!!.readText()
    private val data = javaClass.getResource("/watch/data.json")!!.readText()
    /**
     * After each parse the asserted store entries are read back here, under keys built from a
     * prefix and the video url.
     */
    private val store = YoutubeParams.getInstance()

    /**
     * sts is passed in here and comes back unchanged in the result as signSts.
     */
    private fun params(url: String = VIDEO_URL) = JsonObject().apply {
        addProperty("url", url)
        addProperty("sts", "20000")
    }

    /**
     * Leaving out ytInitialData while keeping the player response gives the partial-page case that
     * errorExits expects to fail.
     */
    private fun page(withData: Boolean = true, player: String = this.player, data: String = this.data) = "<html><script>ytcfg.set({\"XSRF_TOKEN\":\"xsrf1\"});" +
        "var ytInitialPlayerResponse = $player;</script><script>" + (if (withData) "var ytInitialData = $data;" else "") +
        "</script></html>"

    /**
     * The video itself is under data.content, while the continuations are under data.params.
     */
    private fun content(result: JsonObject?) = result!!.getAsJsonObject("data").getAsJsonObject("content")

    @Test
    fun parsesTheHtmlWatchPage() = runBlocking {
        val result = VideoDetailParser().parse(params(), page())!!
        assertEquals(0, result.get("code").asInt)
        val video = content(result)
        fun text(name: String) = video.get(name).asString
        assertEquals("testVideo01", text("id"))
        assertEquals("Microformat title", text("title"))
        assertEquals("https://i.ytimg.com/vi/testVideo01/maxres.jpg", text("image"))
        assertEquals(61, video.get("duration").asInt)
        assertEquals("2026-11-30", text("uploadDate"))
        assertEquals("https://www.youtube.com/api/stats/watchtime", text("videoStatsWatchtimeUrl"))
        assertEquals("/youtubei/v1/browse/edit_playlist", text("watchLaterUrl"))
        assertEquals("1,000 views", text("shortViewCount"))
        assertEquals("Nov 30, 2026", text("publishAt"))
        // A like button without a direct apiUrl reads the commandExecutorCommand layout.
        assertEquals("/youtubei/v1/like/like", text("likeUrl"))
        assertEquals(1234, video.get("likeCount").asInt)
        assertTrue(video.get("liked").asBoolean)
        assertEquals("/youtubei/v1/like/dislike", text("dislikeUrl"))
        assertEquals("42 subscribers", text("subscriberCount"))
        // A boolean field is read as its JSON text; a path step through an array uses the first element holding the next key.
        assertTrue(video.get("subscribed").asBoolean)
        assertEquals("SUB1", text("subscribeClickParams"))
        assertEquals("https://yt3.ggpht.com/test=s88", text("channelIcon"))
        assertEquals("https://www.youtube.com/@test", text("channelUrl"))
        // The description comes back as HTML. Entities are escaped, the link becomes an anchor
        // whose href has its & written as &amp;, and a line break becomes <br>.
        assertEquals("See &nbsp;&lt;this&gt;<a href=\"https://www.youtube.com/watch?v=next&amp;t=1\">next</a><br>bye", text("des"))
        // Related videos keep this order: the autoplay item first, then section items, then card
        // items.
        assertEquals(listOf("auto01", "sect01", "card01"), video.getAsJsonArray("videoItemList").map { it.asJsonObject.get("id").asString })
        assertEquals("Autoplay", video.getAsJsonArray("videoItemList")[0].asJsonObject.get("title").asString)
        val analyse = video.getAsJsonObject("analyseInfo")
        // analyseInfo reports both a successful parse and needGenSig, and the sts given in params
        // is echoed as signSts.
        assertTrue(analyse.get("isSuccessful").asBoolean && analyse.get("needGenSig").asBoolean)
        assertEquals("20000", text("signSts"))

        // The comments continuation sits in the section's second entry, after the comment box header.
        val next = result.getAsJsonObject("data").getAsJsonObject("params")
        // nextPage and commentList are themselves JSON strings, so they are parsed a second time
        // before their fields are read.
        assertEquals("RECOMMEND1", JsonParser.parseString(next.get("nextPage").asString).asJsonObject.get("continuation").asString)
        assertEquals("COMMENTS1", JsonParser.parseString(next.get("commentList").asString).asJsonObject.get("endpoint").asString)
        // The xsrf token and the comment entries are stored per video url, while the
        // recommendations continuation sits under the fixed key "videoDetail".
        assertEquals("xsrf1", store.get(YoutubeParams.xsrfTokenPrefix + VIDEO_URL))
        assertEquals("COMMENTS1", store.get(YoutubeParams.commentsContinuationPrefix + VIDEO_URL))
        assertEquals("CMT1", store.get(YoutubeParams.commentsClickTrackingPrefix + VIDEO_URL))
        assertEquals("RECOMMEND1", store.get(YoutubeParams.continuationPrefix + "videoDetail"))
    }

    @Test
    fun readsThePlaylistAndSwapsItsSaveEndpoints() = runBlocking {
        val playlist = content(VideoDetailParser().parse(params(), page())).getAsJsonObject("playlistInfo")
        assertEquals("https://www.youtube.com/playlist?list=PLtest", playlist.get("url").asString)
        assertEquals("2 videos", playlist.get("videoCount").asString)
        val first = playlist.getAsJsonArray("videoList")[0].asJsonObject
        // The playing entry's originalUrl keeps its list parameter, and selected marks it as the
        // current video.
        assertEquals("https://www.youtube.com/watch?v=testVideo01&list=PLtest", first.get("originalUrl").asString)
        assertTrue(first.get("selected").asBoolean)
        assertEquals("DEL1", first.get("removeTrackingParams").asString)
        // The default endpoint does not like the list, so it is the remove-like one.
        assertTrue(playlist.get("like").asBoolean)
        assertEquals("/youtubei/v1/like/like", playlist.get("likeUrl").asString)
        assertEquals("SAVE1", playlist.get("likeTrackingParams").asString)
        assertEquals("/youtubei/v1/like/removelike", playlist.get("removeLikeUrl").asString)
        assertEquals("SAVED1", playlist.get("removeLikeTrackingParams").asString)
    }

    @Test
    fun aLiveCountWithoutDigitsKeepsTheCountFromVideoDetails() = runBlocking {
        // replace() changes nothing when its text is absent, so these strings must match
        // player.json and data.json exactly for the live case to be exercised at all.
        val live = player.replace("\"viewCount\":\"1000\"", "\"viewCount\":\"1000\",\"isLive\":true")
        val waiting = data.replace("{\"text\":\"1,000\"},{\"text\":\" views\"}", "{\"text\":\"Waiting\"}")
        val result = VideoDetailParser().parse(params(), page(player = live, data = waiting))!!
        assertEquals(0, result.get("code").asInt)
        // The live text "Waiting" has no digits, so viewCount stays at the 1000 from videoDetails.
        assertEquals(1000, content(result).get("viewCount").asInt)
    }

    @Test
    fun parsesTheJsonArrayForm() = runBlocking {
        // pbj and has_verified are dropped again for originalUrl and for the store key, both of
        // which end up as the plain VIDEO_URL.
        val url = "$VIDEO_URL&pbj=1&has_verified=1"
        val reply = """[{"page":"watch"},{"playerResponse":$player},{"response":$data,"xsrf_token":"tok\\u003d"}]"""
        val video = content(VideoDetailParser().parse(params(url), reply))

        assertEquals("testVideo01", video.get("id").asString)
        assertEquals(VIDEO_URL, video.get("originalUrl").asString)
        assertEquals("tok=", store.get(YoutubeParams.xsrfTokenPrefix + VIDEO_URL))
    }

    @Test
    fun errorExits() = runBlocking {
        val parser = VideoDetailParser()
        val empty = parser.parse(params(), "[]")!!
        assertEquals(-110000, empty.get("code").asInt)
        assertEquals("response is empty", empty.get("msg").asString)

        val partial = parser.parse(params(), page(withData = false))!!
        assertEquals(-110000, partial.get("code").asInt)
        // For a page without ytInitialData, the message is the reply's first 15 characters, here
        // "<html><script>y", followed by ">>" and the url.
        assertEquals("<html><script>y>>$VIDEO_URL", partial.get("msg").asString)

        // The file is named after the video id, so the server's GET /watch?v=reloadVid01 serves
        // it.
        File(pages.root, "reloadVid01.html").writeText("""<script>ytcfg.set({"STS":20321,"jsUrl":"/s/player/abc/base.js"})</script>""")
        // The reply starts with the )]}' guard line before its JSON. The expected jsUrl exists
        // only in the page written above, so on a "reload" reply the parser must fetch the watch
        // page and store its jsUrl under signatureKey.
        val reload = parser.parse(params("https://www.youtube.com/watch?v=reloadVid01"), ")]}'\n{\"reload\":\"now\"}")!!
        assertEquals(-10010000, reload.get("code").asInt)
        assertEquals("reload now", reload.get("msg").asString)
        assertEquals("/s/player/abc/base.js", store.get(YoutubeParams.signatureKey))

        // A fully empty reply is a different case from "[]": it gives -110100 and "no more".
        val blank = parser.parse(params(), "")!!
        assertEquals(-110100, blank.get("code").asInt)
        assertEquals("no more", blank.get("msg").asString)
    }
}
