// Stand-in for the playback analysis: it reads the playability status and whether the streams are
// ciphered from the player response, and extracts no decipher function.
package com.ixvonex.extractor.dex.service.sign.request

import com.google.gson.JsonObject
import com.ixvonex.extractor.dex.service.api.YoutubeParams
import com.ixvonex.extractor.dex.service.sign.model.AnalyseInfo
import com.ixvonex.extractor.dex.service.util.JsonPathUtils
import org.json.JSONObject

/**
 * Builds an AnalyseInfo from the player response alone, with no network call, and stamps it with
 * the given videoId and sts.
 */
object SignatureRequester {

    fun requestSignature(
        request: JsonObject,
        playerResponse: JSONObject,
        videoId: String,
        xsrfToken: String,
        sts: String,
    ): AnalyseInfo {
        // Only the exact status "OK" makes isSuccessful true below; a response without
        // playabilityStatus gives "" from getString and so counts as not successful.
        val status = JsonPathUtils.getString("playabilityStatus.status", playerResponse)
        // Both format lists are gathered; mapNotNull drops a list that is absent, and
        // optJSONObject drops non-object entries, so a response without streamingData gives an
        // empty list and needGenSig false.
        val formats = listOf("streamingData.formats", "streamingData.adaptiveFormats")
            .mapNotNull { JsonPathUtils.getArray(it, playerResponse) }
            .flatMap { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it) } }
        return AnalyseInfo().apply {
            id = videoId
            this.status = status
            msg = JsonPathUtils.getString("playabilityStatus.reason", playerResponse)
            isSuccessful = status == "OK"
            // One ciphered format under either key is enough.
            needGenSig = formats.any { it.has("signatureCipher") || it.has("cipher") }
            signSts = sts
            // Read from the shared YoutubeParams store, where BaseRequest.setSignature writes
            // under the same key, so this is whatever the last such call kept.
            signSource = YoutubeParams.getInstance().get(YoutubeParams.signatureKey)
        }
    }
}
