/*
 * Converts a connection to and from a two-item list; fromList ignores extra items and throws on a
 * shorter list or on an item that is neither null nor a String.
 */
package unnamed

/**
 * A call connection, sent to the Dart side as the list [connectionId, connectionState].
 */
data class Connection(
    val connectionId: String?,
    val connectionState: String?
) {
    companion object {
        fun fromList(list: List<Any?>): Connection {
            return Connection(list[0] as String?, list[1] as String?)
        }
    }

    fun toList(): List<Any?> {
        return listOf(connectionId, connectionState)
    }
}
