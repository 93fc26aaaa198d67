/*
 * Extends Flutter's standard message codec so that Connection values are written as a tag byte
 * followed by their list form, and read back the same way. Every other tag and value falls through
 * to the standard encoding.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class ConnectionCodec private constructor(): StandardMessageCodec() {
    companion object {
        val INSTANCE =
            ConnectionCodec()
    }

    // Type tag 128 marks a serialized Connection
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            // If the tagged payload is not a list, the safe cast gives null and so does the whole
            // read, instead of throwing.
            128.toByte() -> (readValue(buffer) as? List<Any?>)?.let { Connection.fromList(it) }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is Connection -> {
                stream.write(128)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
