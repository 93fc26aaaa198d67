/*
 * Sends five events from the host to Dart, each over its own BasicMessageChannel named after the
 * event. The argument is encoded as a one-element list with the shared ConnectionCodec, so
 * Connection values keep their tag. Every send builds a fresh channel. When the reply arrives, the
 * matching invoke helper runs the caller's callback and ignores what the reply contains. The codec
 * is created lazily, once, and is shared by all instances.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

@Suppress("UNCHECKED_CAST")
class SolvidorVideoCallPlatformApi(private val binaryMessenger: BinaryMessenger) {
    companion object {

        /**
         * The codec is created on first use. The JvmName rename keeps the generated getter from
         * clashing with getCodec on the JVM.
         */
        @get:JvmName("lazyCodec") private val codec by lazy {
            createCodec()
        }

        fun getCodec(): MessageCodec<Any?> {
            return codec
        }

        private fun createCodec(): MessageCodec<Any?>
            = ConnectionCodec.INSTANCE
        /**
         * Each invoke helper receives the reply as it but never inspects it. The callback
         * therefore runs the same way whether the reply carries data or is null.
         */
        private fun invokeConnectionStateChanges(callback: () -> Unit, it: Any?) {
            callback()
        }
        private fun invokeError(callback: () -> Unit, it: Any?) {
            callback()
        }
        private fun invokeSessionConnected(callback: () -> Unit, it: Any?) {
            callback()
        }
        private fun invokeSubscriberConnectionChanges(callback: () -> Unit, it: Any?) {
            callback()
        }
        private fun invokeSubscriberVideoChanges(callback: () -> Unit, it: Any?) {
            callback()
        }
    }
    fun sendConnectionStateChanges(connectionArg: Connection, callback: () -> Unit)
    {
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.solvidor_video_call_api.SolvidorVideoCallPlatformApi.onConnectionStateChanges",
            getCodec()
        )
        // The argument is wrapped in a one-element list. The reply lambda passes the raw reply to
        // the helper, which then calls callback.
        channel.send(
            listOf(connectionArg)
        )
        {
            invokeConnectionStateChanges(callback, it)
        }
    }
    fun sendError(errorArg: String, callback: () -> Unit)
    {
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.solvidor_video_call_api.SolvidorVideoCallPlatformApi.onError",
            getCodec()
        )
        channel.send(
            listOf(errorArg)
        )
        {
            invokeError(callback, it)
        }
    }
    fun sendSessionConnected(connectionIdArg: String, callback: () -> Unit)
    {
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.solvidor_video_call_api.SolvidorVideoCallPlatformApi.onSessionConnected",
            getCodec()
        )
        channel.send(
            listOf(connectionIdArg)
        )
        {
            invokeSessionConnected(callback, it)
        }
    }
    /**
     * connectedArg is sent as element 0, where the Dart handler reads it.
     */
    fun sendSubscriberConnectionChanges(connectedArg: Boolean, callback: () -> Unit)
    {
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.solvidor_video_call_api.SolvidorVideoCallPlatformApi.onSubscriberConnectionChanges",
            getCodec()
        )
        // Boolean arguments are not Connection values, so they take the standard codec path.
        channel.send(
            listOf(connectedArg)
        )
        {
            invokeSubscriberConnectionChanges(callback, it)
        }
    }
    fun sendSubscriberVideoChanges(videoEnabledArg: Boolean, callback: () -> Unit)
    {
        val channel = BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.solvidor_video_call_api.SolvidorVideoCallPlatformApi.onSubscriberVideoChanges",
            getCodec()
        )
        channel.send(
            listOf(videoEnabledArg)
        )
        {
            invokeSubscriberVideoChanges(callback, it)
        }
    }
}
