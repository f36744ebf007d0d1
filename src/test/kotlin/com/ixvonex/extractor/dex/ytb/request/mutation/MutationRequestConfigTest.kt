/*
 * Checks MutationRequestConfig in two ways. Its parser reports success for any reply, and its
 * eventRequest posts log events to /youtubei/v1/log_event with headers and a trimmed context built
 * from the payload. The posts reach the local YoutubeStandIn server, whose received list and the
 * posted() helper give back the exact method, path, query, headers and body.
 */
package com.ixvonex.extractor.dex.ytb.request.mutation

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvonex.extractor.dex.StandInTestBase
import com.ixvonex.extractor.dex.service.extractor.config.RequestConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MutationRequestConfigTest : StandInTestBase() {

    private val config = MutationRequestConfig()
    private val key = JsonObject().apply { addProperty("key", "api-key-1") }

    @Test
    fun everyReplyParsesAsAnEmptySuccess() = runBlocking {
        assertEquals(RequestConfig.Type.MUTATION, config.type)
        for (reply in listOf("""{"responseContext":{}}""", "", """{"error":{"code":403,"message":"denied"}}""")) {
            // The same {"code":0,"msg":"success","data":{}} comes back for a normal reply, an
            // empty one and a 403 error, so this parser never reports a failed mutation.
            assertEquals("""{"code":0,"msg":"success","data":{}}""", config.parser.parse(JsonObject(), reply).toString())
        }
    }

    @Test
    fun logsTheEventsWithATrimmedContext() = runBlocking {
        val payload = JsonParser.parseString(
            """{"context":{"client":{"clientName":"WEB","clientVersion":"2.2","hl":"de","deviceModel":"m","remoteHost":"h",
            "visitorData":"v","originalUrl":"u","screenPixelDensity":2,"clientFormFactor":"f","screenHeightPoints":1,
            "screenWidthPoints":1,"utcOffsetMinutes":60,"userAgent":"TestAgent/1"},"request":{},"adSignalsInfo":{},"user":{},
            "clickTracking":{}},"events":[{"eventTimeMs":"1"}]}""",
        ).asJsonObject
        config.eventRequest.request(key, payload)

        // single() fails if any request other than the event call reached the server during the
        // test.
        val call = youtube.received.single()
        assertEquals("POST", call.method)
        assertEquals("/youtubei/v1/log_event", call.path)
        // The api key comes from the key object's "key" field and follows alt=json in the query.
        assertEquals("alt=json&key=api-key-1", call.query)
        // Header names appear in this case because the JDK HttpServer stores them with only the
        // first letter upper-case.
        assertEquals("TestAgent/1", call.headers["User-agent"])
        // The client name WEB is sent as the number 1, both in this header and as clientName in
        // the body.
        assertEquals("1", call.headers["X-youtube-client-name"])
        assertEquals("cors", call.headers["Sec-fetch-mode"])
        val body = posted("/youtubei/v1/log_event")
        assertEquals("1", body.getAsJsonArray("events")[0].asJsonObject.get("eventTimeMs").asString)
        // requestTimeMs is filled in at send time, so only its sign is checked, while
        // clientCounter is expected to be the fixed "13606".
        assertTrue(body.get("requestTimeMs").asLong > 0)
        val eventId = body.getAsJsonObject("serializedClientEventId")
        assertEquals("13606", eventId.get("clientCounter").asString)
        assertTrue(eventId.get("serializedEventId").asString.isNotEmpty())
        val context = body.getAsJsonObject("context")
        // Only client survives in the context. Within client, only clientVersion, hl and userAgent
        // are kept, and connectionType and mainAppWebInfo are added.
        assertEquals(setOf("client"), context.keySet())
        assertEquals(
            """{"clientName":1,"clientVersion":"2.2","hl":"de","userAgent":"TestAgent/1","connectionType":"CONN_CELLULAR_4G",""" +
                """"mainAppWebInfo":{"webDisplayMode":"WEB_DISPLAY_MODE_BROWSER"}}""",
            context.get("client").toString(),
        )
    }

    @Test
    fun aPayloadWithoutEventsSendsAnEmptyArray() = runBlocking {
        // A payload with neither events nor context still posts, with an empty events array and no
        // context key.
        config.eventRequest.request(key, JsonObject())

        val body = posted("/youtubei/v1/log_event")
        assertEquals(0, body.getAsJsonArray("events").size())
        assertFalse(body.has("context"))
    }
}
