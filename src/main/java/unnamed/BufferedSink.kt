/*
 * Combines Closeable, Flushable and WritableByteChannel with writes of UTF-8 text, a substring
 * range and one byte, each returning the sink for chaining.
 */
package unnamed

import java.io.Closeable
import java.io.Flushable
import java.nio.channels.WritableByteChannel

interface BufferedSink : Closeable, Flushable, WritableByteChannel {

    fun writeUtf8(string: String): BufferedSink

    fun writeUtf8Range(string: String, beginIndex: Int, endIndex: Int): BufferedSink

    fun writeByte(b: Int): BufferedSink
}
