// Stand-in for the host app's HTTP engine: one call over HttpURLConnection. The setting
// youtube.host (a system property such as http://127.0.0.1:8123) sends YouTube addresses there.
package com.ixvonex.extractor.base.http

import java.net.HttpURLConnection
import java.net.URL

class HotFixRequest(val url: String, val method: HotFixRequestMethod) {
    val headers: MutableMap<String, String> = LinkedHashMap()
    var body: String = ""
    var responseCode: Int = 0
        private set

    /** Sends the call and gives the reply body, an error reply's body too. */
    fun execute(): String {
        val connection = URL(resolve(url)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method.name
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (method == HotFixRequestMethod.POST) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            responseCode = connection.responseCode
            val stream = if (responseCode >= 400) connection.errorStream else connection.inputStream
            return stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        } finally {
            connection.disconnect()
        }
    }

    private fun resolve(url: String): String {
        val host = System.getProperty("youtube.host")?.trimEnd('/') ?: return url
        val prefix = listOf("https://www.youtube.com", "https://m.youtube.com").firstOrNull { url.startsWith(it) }
        return if (prefix == null) url else host + url.substring(prefix.length)
    }

    companion object {
        init {
            // HttpURLConnection drops Origin and "sec-" headers unless this is set before its first use.
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
        }
    }
}
