/*
 * Checks AddCommentNotifyHandler, which posts a comment or reply from a notification, against the
 * local YoutubeStandIn server. It also checks the two reply parsers the handler relies on. Each
 * post sends the same params through either the create-comment or the create-reply path. The
 * server answers with a new comment renderer plus an attestation action naming the comment's id,
 * and the tests check that both reach the result's data and params. Empty text makes the server
 * report STATUS_FAILED.
 */
package com.ixvonex.extractor.dex.service.api.notification.comment.add.handler

import com.google.gson.JsonObject
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.dex.StandInTestBase
import com.ixvonex.extractor.dex.comment.attestation.request.CommentAttestationParser
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import example.ReplyParam
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import youtube.standin.YoutubeStandIn

class AddCommentNotifyHandlerTest : StandInTestBase() {

    /**
     * isComment picks the server path: true posts to CREATE_COMMENT, false to CREATE_REPLY. The
     * params, tracking and url strings are the same on both paths.
     */
    private suspend fun post(isComment: Boolean, text: String) = AddCommentNotifyHandler().request(
        ReplyParam(isComment, VIDEO_URL, if (isComment) CREATE_COMMENT else CREATE_REPLY, "bm90aWZ5", "notifyTracking", text),
    )

    @Test
    fun postsACommentFromANotification() = runBlocking {
        val result = post(isComment = true, text = "From my inbox")

        assertEquals(0, result.code)
        // The server only succeeds when this params field and commentText are both non-empty, so
        // this checks that the handler forwarded the notification's params under the top-level
        // comment's field name.
        assertEquals("bm90aWZ5", posted(CREATE_COMMENT).get("createCommentParams").asString)
        val item = result.data as CommentItem
        assertEquals("From my inbox", item.text)
        assertEquals(YoutubeStandIn.ACCOUNT_NAME, item.channelName)
        assertEquals(VIDEO_URL, item.videoUrl)
        // The like action, reply url and delete url are read from the returned renderer's like
        // toggle, reply button and DELETE menu item.
        assertEquals("like", item.likeAction!!.type)
        assertEquals(CREATE_REPLY, item.replyUrl)
        assertEquals(COMMENT_ACTION, item.deleteUrl)
        // A top-level comment's EDIT entry has no updateReplyParams: the params fall back to updateCommentParams.
        assertEquals("/youtubei/v1/comment/update_comment", item.updateUrl)
        assertTrue(item.updateParams.isNotEmpty())
        assertTrue(item.isMyComment)
        // The server's attestation action carries the new comment's id, so that id must appear in
        // the params the handler returns.
        assertTrue(result.params!!.get("attestation").asString.contains(item.id))
    }

    @Test
    fun repliesFromANotification() = runBlocking {
        val result = post(isComment = false, text = "Replying")

        assertEquals(0, result.code)
        assertEquals("Replying", posted(CREATE_REPLY).get("commentText").asString)
        val item = result.data as CommentItem
        assertEquals("Replying", item.text)
        assertEquals(YoutubeStandIn.ACCOUNT_CHANNEL, item.channelId)
        // A reply's EDIT entry sits in a commentReplyDialogRenderer, so its update url is the
        // reply one rather than update_comment.
        assertEquals("/youtubei/v1/comment/update_comment_reply", item.updateUrl)
        assertTrue(item.updateParams.isNotEmpty())
        assertTrue(item.isMyComment)
        assertTrue(result.params!!.get("attestation").asString.contains(item.id))
    }

    @Test
    fun theReplyParserAlsoReadsATopLevelCommentsEditParams() = runBlocking {
        val reply = HotFixRequest("https://www.youtube.com$CREATE_COMMENT", HotFixRequestMethod.POST)
            .apply { body = """{"createCommentParams":"bm90aWZ5","commentText":"Top level"}""" }.execute()
        // The attestation parser gets the raw reply, not the handler's result, so this checks that
        // it reads the edit params on its own.
        val item = CommentAttestationParser().parse(JsonObject(), reply)!!.getAsJsonObject("data").getAsJsonObject("content")
        assertEquals("/youtubei/v1/comment/update_comment", item.get("updateUrl").asString)
        assertTrue(item.get("updateParams").asString.isNotEmpty())
    }

    @Test
    fun failedEmptyAndActionlessRepliesOnBothPaths() = runBlocking {
        for (isComment in listOf(true, false)) {
            val failed = post(isComment, text = "")
            // -350000 is the handler's code for a reply whose actionResult status is
            // STATUS_FAILED, and data stays null.
            assertEquals(-350000, failed.code)
            assertEquals("STATUS_FAILED", failed.msg)
            assertNull(failed.data)
        }
        for (parser in listOf(CommentActionResponseParser(), CommentAttestationParser())) {
            // A reply that is only whitespace gives -350100 and "no more" from both parsers, which
            // differs from the -350000 of a failed post.
            val empty = parser.parse(JsonObject(), " ")!!
            assertEquals(-350100, empty.get("code").asInt)
            assertEquals("no more", empty.get("msg").asString)
            // A succeeded status with no actions list leaves nothing to read, so data carries no
            // params.
            val blank = parser.parse(JsonObject(), """{"actionResult":{"status":"STATUS_SUCCEEDED"}}""")!!
            assertFalse(blank.getAsJsonObject("data").has("params"))
        }
    }
}
