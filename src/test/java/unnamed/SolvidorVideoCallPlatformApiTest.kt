/*
 * Checks that each send method posts one message on its own channel, named after the last dot,
 * with its arguments as a list, and that callbacks wait for replies. The fake messenger records
 * each channel and decoded message and keeps the reply objects unanswered, so ran must stay empty
 * until they are called.
 */
package unnamed

import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Test

class SolvidorVideoCallPlatformApiTest {
    @Test
    fun eachSendGoesOnItsOwnChannelAndCallsBackOnReply() {
        val sent = mutableListOf<Pair<String, Any?>>()
        val replies = mutableListOf<BinaryMessenger.BinaryReply>()
        val api = SolvidorVideoCallPlatformApi { channel, message, reply ->
            sent.add(channel.substringAfterLast('.') to ConnectionCodec.INSTANCE.decodeMessage(message))
            replies.add(reply)
        }
        val ran = mutableListOf<String>()
        val connection = Connection("c1", "connected")

        api.sendConnectionStateChanges(connection) { ran.add("state") }
        api.sendError("failed") { ran.add("error") }
        api.sendSessionConnected("c2") { ran.add("session") }
        api.sendSubscriberConnectionChanges(true) { ran.add("subscriber") }
        api.sendSubscriberVideoChanges(false) { ran.add("video") }

        assertEquals(
            listOf(
                "onConnectionStateChanges" to listOf(connection),
                "onError" to listOf("failed"),
                "onSessionConnected" to listOf("c2"),
                "onSubscriberConnectionChanges" to listOf(true),
                "onSubscriberVideoChanges" to listOf(false)),
            sent)
        assertEquals(emptyList<String>(), ran)
        // Replying with null, in send order, runs the callbacks in that same order.
        replies.forEach { it.reply(null) }
        assertEquals(listOf("state", "error", "session", "subscriber", "video"), ran)
    }
}
