/*
 * Checks CommentLikeRequest end to end against the test server that StandInTestBase starts, and
 * CommentLikeResponseParser on raw replies. The isLiked flag of param picks either the like url,
 * param and tracking value or the remove ones. Each request test then checks the query the server
 * saw, the posted actions array and context.clickTracking.
 */
package com.ixvonex.extractor.dex.comment.like.request

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.StandInTestBase
import example.LikeParam
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentLikeRequestTest : StandInTestBase() {

    /**
     * The remove url carries the query "remove=1", so the received call shows which endpoint was
     * hit; an empty likeParam and an unserved likeUrl feed the failure cases.
     */
    private fun param(isLiked: Boolean, likeUrl: String = COMMENT_ACTION, likeParam: String = "bGlrZQ") = LikeParam(
        VIDEO_URL, isLiked, likeUrl, likeParam, "likeTracking", "$COMMENT_ACTION?remove=1", "dW5saWtl", "unlikeTracking",
    )

    @Test
    fun likesACommentThroughTheStandIn() = runBlocking {
        val result = CommentLikeRequest().request(param(isLiked = false))

        assertEquals(0, result.code)
        assertEquals(true, result.data)
        val call = youtube.received.single()
        // The like url has no query, so the server sees ""; "remove=1" here would mean the remove
        // endpoint was used.
        assertEquals("", call.query)
        val body = posted(COMMENT_ACTION)
        assertEquals("bGlrZQ", body.getAsJsonArray("actions")[0].asString)
        assertEquals("likeTracking", body.getAsJsonObject("context").getAsJsonObject("clickTracking")
            .get("clickTrackingParams").asString)
    }

    @Test
    fun aLikedCommentSendsTheRemoveLikeEndpoint() = runBlocking {
        val result = CommentLikeRequest().request(param(isLiked = true))

        assertEquals(true, result.data)
        assertEquals("remove=1", youtube.received.single().query)
        val body = posted(COMMENT_ACTION)
        assertEquals("dW5saWtl", body.getAsJsonArray("actions")[0].asString)
        assertEquals("unlikeTracking", body.getAsJsonObject("context").getAsJsonObject("clickTracking")
            .get("clickTrackingParams").asString)
    }

    @Test
    fun failuresGiveFalse() = runBlocking {
        // A failed status from the stand-in (no param posted) is a result, not an error.
        val failed = CommentLikeRequest().request(param(isLiked = false, likeParam = ""))
        assertEquals(0, failed.code)
        assertEquals(false, failed.data)

        // A reply holding an error object gives that error's code and message.
        val error = CommentLikeRequest().request(param(isLiked = false, likeUrl = "/youtubei/v1/comment/missing"))
        // A path the server does not serve answers with an error object, whose code and message
        // reach the wrapper while data stays false.
        assertEquals(404, error.code)
        assertEquals("Not Found", error.msg)
        assertEquals(false, error.data)

        val parser = CommentLikeResponseParser()
        val empty = parser.parse(JsonObject(), "")!!
        // A blank reply takes the parser's empty path: code -510100, message "no more", data
        // false.
        assertEquals(-510100, empty.get("code").asInt)
        assertEquals("no more", empty.get("msg").asString)
        assertFalse(empty.get("data").asBoolean)

        val noStatus = parser.parse(JsonObject(), """{"actionResults":[{"status":""},{}]}""")!!
        assertFalse(noStatus.get("data").asBoolean)
        // The first non-empty status decides.
        val first = parser.parse(JsonObject(), """{"actionResults":[{},{"status":"STATUS_SUCCEEDED"},{"status":"STATUS_FAILED"}]}""")!!
        assertTrue(first.get("data").asBoolean)
    }
}
