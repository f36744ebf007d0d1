package com.ixvonex.extractor.dex

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import youtube.standin.YoutubeStandIn

/** Starts the YouTube stand-in for each test and points the setting youtube.host at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTestBase {

    @get:Rule
    val pages = TemporaryFolder()

    lateinit var youtube: YoutubeStandIn

    @Before
    fun startYoutube() {
        youtube = YoutubeStandIn(pages.root).start()
        System.setProperty("youtube.host", youtube.baseUrl)
    }

    @After
    fun stopYoutube() {
        youtube.close()
        System.clearProperty("youtube.host")
    }

    /** The JSON body of the last call the stand-in received at [path]. */
    fun posted(path: String): JsonObject =
        JsonParser.parseString(youtube.received.last { it.path == path }.body).asJsonObject

    companion object {
        const val VIDEO_URL = "https://www.youtube.com/watch?v=testVideo01"
        const val CREATE_COMMENT = "/youtubei/v1/comment/create_comment"
        const val CREATE_REPLY = "/youtubei/v1/comment/create_comment_reply"
        const val COMMENT_ACTION = "/youtubei/v1/comment/perform_comment_action"
    }
}
