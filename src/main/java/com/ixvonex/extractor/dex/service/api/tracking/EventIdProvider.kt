package com.ixvonex.extractor.dex.service.api.tracking

import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64

/** Makes the ids that mark each logged batch of client events. */
object EventIdProvider {

    val serializedEventIdGenerator = SerializedEventIdGenerator()

    class SerializedEventIdGenerator {
        private val random = SecureRandom()

        /** The time in microseconds and 64 random bits, base64url without padding. */
        fun generate(): String {
            val bytes = ByteBuffer.allocate(16)
                .putLong(System.currentTimeMillis() * 1000)
                .putLong(random.nextLong())
                .array()
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
    }
}
