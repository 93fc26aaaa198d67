/*
 * Round-trips values through the shared codec and compares raw bytes where the wire form matters.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConnectionCodecTest {
    private val codec = ConnectionCodec.INSTANCE

    private fun roundTrip(value: Any?): Any? = codec.decodeMessage(codec.encodeMessage(value))

    @Test
    fun connectionIsWrittenUnderTag128AndReadBackEqual() {
        val connection = Connection("c1", "connected")
        // get(0) reads the type tag; 128.toByte() is -128, which matches how the byte was written.
        assertEquals(128.toByte(), codec.encodeMessage(connection).get(0))
        assertEquals(connection, roundTrip(connection))
        // The null state in c2 checks that nulls survive inside a connection nested in a list.
        val list = listOf(connection, Connection("c2", null))
        assertEquals(list, roundTrip(list))
    }

    @Test
    fun tag128WithoutAListReadsAsNull() {
        // Tag 128 is followed by a standard string value (type 7, size 1, "x") rather than a list,
        // and this must decode to null.
        val message = byteArrayOf(128.toByte(), 7, 1, 'x'.code.toByte())
        assertNull(codec.decodeMessage(ByteBuffer.wrap(message)))
    }

    @Test
    fun otherValuesGoThroughTheStandardCodec() {
        for (value in listOf("hello", true)) {
            assertArrayEquals(
                StandardMessageCodec().encodeMessage(value).array(),
                codec.encodeMessage(value).array())
            assertEquals(value, roundTrip(value))
        }
    }
}
