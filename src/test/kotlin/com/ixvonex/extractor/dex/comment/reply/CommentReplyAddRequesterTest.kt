/*
 * Checks CommentReplyAddRequester posting comments and replies to the test server that
 * StandInTestBase starts, and checks CommentReplyParser and CommentActionResponseParser on raw
 * replies. The isComment flag of post picks the create-comment or create-reply path, and post
 * sends a fixed target param and tracking value. The tests read the posted body back and compare
 * it with the returned CommentItem and the attestation in params. Later tests cover failed, empty
 * and partial replies.
 */
package com.ixvonex.extractor.dex.comment.reply

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvonex.extractor.dex.StandInTestBase
import com.ixvonex.extractor.dex.core.feature.comment.publish.action.response.CommentActionResponseParser
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import example.ReplyParam
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import youtube.standin.YoutubeStandIn

class CommentReplyAddRequesterTest : StandInTestBase() {

    /**
     * The url defaults to the path that matches isComment, so a test names it only to send a
     * comment to the reply path or the other way round.
     */
    private suspend fun post(isComment: Boolean, text: String, url: String = if (isComment) CREATE_COMMENT else CREATE_REPLY) =
        CommentReplyAddRequester().request(ReplyParam(isComment, VIDEO_URL, url, "dGFyZ2V0", "postTracking", text))

    @Test
    fun postsACommentOnAVideo() = runBlocking {
        val result = post(isComment = true, text = "First!")

        assertEquals(0, result.code)
        val body = posted(CREATE_COMMENT)
        assertEquals("dGFyZ2V0", body.get("createCommentParams").asString)
        assertEquals("First!", body.get("commentText").asString)
        val item = result.data as CommentItem
        assertEquals("First!", item.text)
        // The exact id is not known ahead; it is checked below by being inside the attestation
        // endpoint.
        assertTrue(item.id.startsWith("Ug"))
        assertEquals(YoutubeStandIn.ACCOUNT_NAME, item.channelName)
        assertEquals("${YoutubeStandIn.ACCOUNT_IMAGE}=s48", item.channelImage)
        assertEquals(YoutubeStandIn.ACCOUNT_CHANNEL, item.channelId)
        assertEquals("https://www.youtube.com/channel/${YoutubeStandIn.ACCOUNT_CHANNEL}", item.channelUrl)
        assertEquals(VIDEO_URL, item.videoUrl)
        assertEquals("like", item.likeAction!!.type)
        assertEquals(COMMENT_ACTION, item.likeAction!!.url)
        assertEquals("dislike", item.dislikeAction!!.type)
        assertEquals(CREATE_REPLY, item.replyUrl)
        assertTrue(item.replyReplyParams.isNotEmpty() && item.replyTrackingParams.isNotEmpty())
        // A top-level comment's EDIT entry has no updateReplyParams: the params fall back to updateCommentParams.
        assertEquals("/youtubei/v1/comment/update_comment", item.updateUrl)
        assertTrue(item.updateParams.isNotEmpty())
        assertTrue(item.isMyComment)
        assertEquals(COMMENT_ACTION, item.deleteUrl)
        assertTrue(item.deleteParams.isNotEmpty())
        // attestation is JSON text inside params and is parsed a second time; it ties the tracking
        // value sent with the post to the new comment's id.
        val attestation = JsonParser.parseString(result.params!!.get("attestation").asString).asJsonObject
        assertEquals("postTracking", attestation.get("clickTrackingParams").asString)
        assertTrue(attestation.get("endpoint").asString.contains(item.id))
    }

    @Test
    fun repliesOnAVideo() = runBlocking {
        val result = post(isComment = false, text = "Agreed")

        assertEquals(0, result.code)
        assertEquals("dGFyZ2V0", posted(CREATE_REPLY).get("createReplyParams").asString)
        val item = result.data as CommentItem
        assertEquals("Agreed", item.text)
        assertEquals("/youtubei/v1/comment/update_comment_reply", item.updateUrl)
        assertTrue(item.isMyComment)
        assertEquals(CREATE_REPLY, item.replyUrl)
        assertTrue(result.params!!.get("attestation").asString.contains(item.id))
    }

    @Test
    fun failedAndEmptyRepliesGiveEachPathsCodes() = runBlocking {
        // Empty text makes the server fail the post, and the two paths report it differently: the
        // comment path gives -430000 with a parse-error message, the reply path -590000 with the
        // status as its message.
        val comment = post(isComment = true, text = "")
        assertEquals(-430000, comment.code)
        assertEquals("parse error: hasChannel: false", comment.msg)
        assertNull(comment.data)

        val reply = post(isComment = false, text = "")
        assertEquals(-590000, reply.code)
        assertEquals("STATUS_FAILED", reply.msg)

        // A blank reply gives each parser's own empty code, its failure code with 100 added to the
        // magnitude: -430100 against -430000, -590100 against -590000.
        assertEquals(-430100, CommentReplyParser().parse(JsonObject(), "")!!.get("code").asInt)
        assertEquals(-590100, CommentActionResponseParser().parse(JsonObject(), "")!!.get("code").asInt)
    }

    @Test
    fun aSucceededReplyWithoutActionsGivesTheBlankItemAlone() = runBlocking {
        // A succeeded status with no actions still gives data: a blank item with id "" and no
        // params key.
        val result = CommentReplyParser().parse(JsonObject(), """{"actionResult":{"status":"STATUS_SUCCEEDED"}}""")!!
        val data = result.getAsJsonObject("data")
        assertFalse(data.has("params"))
        assertEquals("", data.get("id").asString)
    }

    @Test
    fun commentsWithoutActionButtonsKeepOnlyTheirText() = runBlocking {
        // The renderer has text runs and a commentId and authorText but no action buttons; both
        // parsers join the runs into "a b" yet leave id and channelName empty.
        val reply = """{"actionResult":{"status":"STATUS_SUCCEEDED"},"actions":[{"createCommentReplyAction":{"contents":
            {"commentRenderer":{"commentId":"Ugx","authorText":{"simpleText":"someone"},"contentText":{"runs":[{"text":"a "},{"text":"b"}]}}}}}]}"""
        for (parser in listOf(CommentReplyParser(), CommentActionResponseParser())) {
            val item = CommentItem.convertFromJson(parser.parse(JsonObject(), reply)!!
                .getAsJsonObject("data").getAsJsonObject("content"))!!
            assertEquals("a b", item.text)
            assertEquals("", item.id)
            assertEquals("", item.channelName)
        }
    }
}
