package example

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvonex.extractor.base.http.HotFixRequest
import com.ixvonex.extractor.base.http.HotFixRequestMethod
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyAddParam
import com.ixvonex.extractor.dex.comment.like.request.CommentLikeRequest
import com.ixvonex.extractor.dex.comment.reply.CommentReplyAddRequester
import com.ixvonex.extractor.dex.service.api.notification.comment.add.handler.AddCommentNotifyHandler
import com.ixvonex.extractor.dex.service.api.parser.web.videodetail.VideoDetailParser
import com.ixvonex.extractor.dex.service.response.BaseResponseWrapper
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem
import com.ixvonex.extractor.dex.ytb.request.mutation.MutationRequestConfig
import kotlinx.coroutines.runBlocking
import youtube.standin.YoutubeStandIn
import java.io.File

// The host's part: its own param types, handed to the library's requests.
data class ReplyParam(
    override val isComment: Boolean,
    override val videoUrl: String,
    override val replyUrl: String,
    override val replyParams: String,
    override val replyTrackingParams: String,
    override val commentText: String,
) : IRequestCommentReplyAddParam, IRequestNotifyCommentReplyAddParam

/**
 * The like triplet and the remove-like triplet are both carried. The calls below pass isLiked
 * false to like and true to unlike, so isLiked is the state before the call.
 */
data class LikeParam(
    override val videoUrl: String,
    override val isLiked: Boolean,
    override val likeUrl: String,
    override val likeParam: String,
    override val likeTrackingParams: String,
    override val removeLikeUrl: String,
    override val removeLikeParam: String,
    override val removeLikeTrackingParams: String,
) : IRequestCommentLikeParam

private val gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()

/**
 * A CommentItem is shortened to its id, text, author and ownership. Any other data, including
 * null, is printed as it is.
 */
private fun show(job: String, result: BaseResponseWrapper<*>) {
    val item = result.data as? CommentItem
    val data = if (item != null) "comment ${item.id} \"${item.text}\" by ${item.channelName}, mine: ${item.isMyComment}" else result.data
    println("$job -> code ${result.code} ${result.msg}: $data")
}

fun main() = runBlocking {
    YoutubeStandIn(File("example/pages")).start().use { youtube ->
        System.setProperty("youtube.host", youtube.baseUrl)
        val videoUrl = "https://www.youtube.com/watch?v=exampleVid01"
        val createComment = "/youtubei/v1/comment/create_comment"

        val comment = CommentReplyAddRequester().request(
            ReplyParam(true, videoUrl, createComment, "Eg0SC2V4YW1wbGVWaWQwMQ", "CMT1", "Nice video!"),
        )
        show("post a comment on a video", comment)
        // This cast throws if the post returned no CommentItem, which stops the run before the
        // steps that need the posted comment.
        val posted = comment.data as CommentItem
        // The reply fields come from the posted comment's reply button and stay empty strings when
        // the response had none.
        show("reply on a video", CommentReplyAddRequester().request(
            ReplyParam(false, videoUrl, posted.replyUrl, posted.replyReplyParams, posted.replyTrackingParams, "Thanks!"),
        ))
        // !! throws when the posted comment had no like action.
        val like = posted.likeAction!!
        fun likeParam(liked: Boolean) = LikeParam(
            videoUrl, liked, like.url, like.params, like.trackingParams, like.removeUrl, like.removeParams, like.removeTrackingParams,
        )
        show("like the comment", CommentLikeRequest().request(likeParam(false)))
        show("unlike the comment", CommentLikeRequest().request(likeParam(true)))
        // ReplyParam implements both param interfaces, so the same type feeds the notification
        // handler.
        show("post a comment from a notification", AddCommentNotifyHandler().request(
            ReplyParam(true, videoUrl, createComment, "Eg0SC2V4YW1wbGVWaWQwMQ", "NTF1", "Seen it in my inbox"),
        ))
        show("reply from a notification", AddCommentNotifyHandler().request(
            ReplyParam(false, videoUrl, posted.replyUrl, posted.replyReplyParams, posted.replyTrackingParams, "Replying from a notification"),
        ))
        // The text is the empty string, while the endpoint and params match a normal post.
        show("mistake: an empty comment text", CommentReplyAddRequester().request(
            ReplyParam(true, videoUrl, createComment, "Eg0SC2V4YW1wbGVWaWQwMQ", "CMT1", ""),
        ))

        // Fetches the raw watch page, which is then parsed locally with the url and sts params
        // below.
        val page = HotFixRequest(videoUrl, HotFixRequestMethod.GET).execute()
        val params = JsonObject().apply { addProperty("url", videoUrl); addProperty("sts", "20420") }
        val detail = VideoDetailParser().parse(params, page)!!
        val content = detail.getAsJsonObject("data").getAsJsonObject("content")
        println("watch page -> code ${detail.get("code")}: " + gson.toJson(JsonObject().apply {
            // Fields missing from content are added as JsonNull, so they print as null rather than
            // vanishing.
            listOf("id", "title", "channelName", "viewCount", "likeCount", "subscriberCount", "des").forEach { add(it, content.get(it)) }
            // The titles of the recommended videos are gathered into a new JsonArray in list
            // order.
            add("recommended", content.getAsJsonArray("videoItemList").map { it.asJsonObject.get("title") }
                .fold(com.google.gson.JsonArray()) { list, title -> list.apply { add(title) } })
            add("playlist", content.getAsJsonObject("playlistInfo").get("title"))
            add("params", detail.getAsJsonObject("data").get("params"))
        }))

        val mutation = MutationRequestConfig()
        // The mutation parser gets empty params and a reply holding only an empty responseContext.
        println("mutation reply -> " + mutation.parser.parse(JsonObject(), "{\"responseContext\":{}}"))
        val payload = JsonParser.parseString(
            """{"context":{"client":{"clientName":"WEB","clientVersion":"2.20240101.00.00","hl":"en","visitorData":"x"},"user":{}},
               "events":[{"eventTimeMs":"1765900000000","likeEvent":{"videoId":"exampleVid01"}}]}""",
        ).asJsonObject
        mutation.eventRequest.request(JsonObject().apply { addProperty("key", "example-api-key") }, payload)
        val logged = youtube.received.last()
        println("log event -> the stand-in received ${logged.path}?${logged.query}: ${logged.body}")
    }
}
