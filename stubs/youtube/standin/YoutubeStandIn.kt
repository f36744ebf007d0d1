// Stand-in for YouTube: a small local server (the JDK's com.sun.net.httpserver) that answers the
// innertube comment calls from what was posted, accepts log events and serves watch pages from a
// folder. It keeps every call it received, for the caller to read.
package youtube.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class YoutubeStandIn(private val pages: File? = null) : AutoCloseable {

    class Received(val method: String, val path: String, val query: String, val headers: Map<String, String>, val body: String)

    val received = CopyOnWriteArrayList<Received>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The address to give the setting youtube.host. */
    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}"

    fun start(): YoutubeStandIn {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
        received += Received(exchange.requestMethod, path, exchange.requestURI.rawQuery.orEmpty(), headers, body)
        if (exchange.requestMethod == "GET" && path == "/watch") {
            val id = Regex("(?:^|&)v=([\\w-]+)").find(exchange.requestURI.rawQuery.orEmpty())?.groupValues?.get(1)
            val page = pages?.let { File(it, "$id.html") }?.takeIf { id != null && it.isFile }
            if (page == null) send(exchange, 404, error(404, "Not Found")) else send(exchange, 200, page.readText(), "text/html")
            return
        }
        val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
        val reply = when {
            exchange.requestMethod != "POST" -> null
            json == null -> return send(exchange, 400, error(400, "Invalid JSON payload received."))
            path == ACTION_URL -> performCommentAction(json)
            path == "/youtubei/v1/comment/create_comment" -> createComment(json, "createCommentParams", reply = false)
            path == "/youtubei/v1/comment/create_comment_reply" -> createComment(json, "createReplyParams", reply = true)
            path == "/youtubei/v1/log_event" -> JsonObject()
            else -> null
        }
        if (reply == null) send(exchange, 404, error(404, "Not Found")) else send(exchange, 200, reply.toString())
    }

    private fun performCommentAction(json: JsonObject): JsonObject {
        val actions = (json.get("actions") as? JsonArray)?.map { text(it) } ?: emptyList()
        val results = JsonArray()
        actions.ifEmpty { listOf("") }.forEach { results.add(obj("status" to status(it.isNotEmpty()))) }
        return obj("actionResults" to results)
    }

    /**
     * Here any non-empty params and text post successfully, with no sign-in or cookies checked.
     * YouTube, by contrast, needs a signed-in account to create a comment.
     */
    private fun createComment(json: JsonObject, paramsField: String, reply: Boolean): JsonObject {
        val target = text(json.get(paramsField))
        val commentText = text(json.get("commentText"))
        val ok = target.isNotEmpty() && commentText.isNotEmpty()
        if (!ok) return obj("actionResult" to obj("status" to status(false)))
        val id = "Ug" + UUID.randomUUID().toString().replace("-", "").take(24)
        val renderer = obj("commentRenderer" to commentRenderer(id, commentText, reply))
        val action = if (reply) obj("createCommentReplyAction" to obj("contents" to renderer))
        else obj("createCommentAction" to obj("contents" to obj("commentThreadRenderer" to obj("comment" to renderer))))
        val tracking = text((json.getAsJsonObject("context")?.get("clickTracking") as? JsonObject)?.get("clickTrackingParams"))
        val attestation = obj(
            "clickTrackingParams" to tracking,
            "runAttestationCommand" to obj("ids" to JsonArray().apply { add(obj("commentId" to id)) }),
        )
        return obj(
            "actionResult" to obj("status" to status(true)),
            "actions" to JsonArray().apply { add(attestation); add(action) },
        )
    }

    private fun commentRenderer(id: String, commentText: String, reply: Boolean): JsonObject {
        val replyEndpoint = endpoint("/youtubei/v1/comment/create_comment_reply", "createCommentReplyEndpoint", "createReplyParams", id)
        val replyDialog = obj("commentReplyDialogRenderer" to obj("replyButton" to obj("buttonRenderer" to obj("serviceEndpoint" to replyEndpoint))))
        // Replies carry the reply dialog directly, top-level comments inside a "dialog" wrapper.
        val dialogEndpoint = if (reply) replyDialog else obj("dialog" to replyDialog)
        val edit = if (reply) {
            obj("updateCommentReplyDialogEndpoint" to obj("dialog" to obj("commentReplyDialogRenderer" to obj("replyButton" to obj("buttonRenderer" to
                obj("serviceEndpoint" to endpoint("/youtubei/v1/comment/update_comment_reply", "updateCommentReplyEndpoint", "updateReplyParams", id)))))))
        } else {
            obj("updateCommentDialogEndpoint" to obj("dialog" to obj("commentDialogRenderer" to obj("submitButton" to obj("buttonRenderer" to
                obj("serviceEndpoint" to endpoint("/youtubei/v1/comment/update_comment", "updateCommentEndpoint", "updateCommentParams", id)))))))
        }
        val delete = obj("confirmDialogEndpoint" to obj("content" to obj("confirmDialogRenderer" to obj("confirmButton" to obj("buttonRenderer" to
            obj("serviceEndpoint" to endpoint(ACTION_URL, "performCommentActionEndpoint", "action", "delete:$id")))))))
        return obj(
            "commentId" to id,
            "authorText" to obj("simpleText" to ACCOUNT_NAME),
            "authorThumbnail" to obj("thumbnails" to JsonArray().apply { add(obj("url" to "$ACCOUNT_IMAGE=s48")); add(obj("url" to "$ACCOUNT_IMAGE=s88")) }),
            "authorEndpoint" to obj(
                "browseEndpoint" to obj("browseId" to ACCOUNT_CHANNEL),
                "commandMetadata" to obj("webCommandMetadata" to obj("url" to "/channel/$ACCOUNT_CHANNEL")),
            ),
            "contentText" to obj("runs" to JsonArray().apply { add(obj("text" to commentText)) }),
            "publishedTimeText" to obj("runs" to JsonArray().apply { add(obj("text" to "just now")) }),
            "isLiked" to false,
            "likeCount" to 0,
            "actionButtons" to obj("commentActionButtonsRenderer" to obj(
                "likeButton" to toggle("like", id),
                "dislikeButton" to toggle("dislike", id),
                "replyButton" to obj("buttonRenderer" to obj("navigationEndpoint" to obj("createCommentReplyDialogEndpoint" to dialogEndpoint))),
            )),
            "actionMenu" to obj("menuRenderer" to obj("items" to JsonArray().apply {
                add(menuItem("EDIT", edit))
                add(menuItem("DELETE", delete))
            })),
        )
    }

    private fun toggle(kind: String, id: String) = obj("toggleButtonRenderer" to obj(
        "isToggled" to false,
        "defaultServiceEndpoint" to endpoint(ACTION_URL, "performCommentActionEndpoint", "action", "$kind:$id"),
        "toggledServiceEndpoint" to endpoint(ACTION_URL, "performCommentActionEndpoint", "action", "un$kind:$id"),
    ))

    private fun menuItem(icon: String, navigation: JsonObject) = obj("menuNavigationItemRenderer" to obj(
        "icon" to obj("iconType" to icon),
        "navigationEndpoint" to navigation,
    ))

    /** A service endpoint whose params are the encoded "what:which" it acts on. */
    private fun endpoint(apiUrl: String, name: String, field: String, subject: String) = obj(
        "clickTrackingParams" to encode("tracking:$subject"),
        "commandMetadata" to obj("webCommandMetadata" to obj("apiUrl" to apiUrl)),
        name to obj(field to encode(subject)),
    )

    private fun send(exchange: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "$type; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, message: String) = obj("error" to obj("code" to code, "message" to message)).toString()

    private fun status(ok: Boolean) = if (ok) "STATUS_SUCCEEDED" else "STATUS_FAILED"

    private fun encode(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

    private fun text(element: JsonElement?) = if (element == null || !element.isJsonPrimitive) "" else element.asString

    private fun obj(vararg fields: Pair<String, Any>) = JsonObject().apply {
        fields.forEach { (name, value) ->
            when (value) {
                is JsonElement -> add(name, value)
                is Boolean -> addProperty(name, value)
                is Number -> addProperty(name, value)
                else -> addProperty(name, value.toString())
            }
        }
    }

    companion object {
        const val ACTION_URL = "/youtubei/v1/comment/perform_comment_action"
        const val ACCOUNT_NAME = "Stand-in Viewer"
        const val ACCOUNT_CHANNEL = "UCstandinviewer0000000001"
        const val ACCOUNT_IMAGE = "https://yt3.ggpht.com/standin-viewer"
    }
}
