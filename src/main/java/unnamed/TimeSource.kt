/*
 * Abstract source of integer readings. The Monotonic companion forwards every read to a default
 * source, which the factory creates once when the companion is initialized.
 */
package unnamed

import java.io.Serializable

abstract class TimeSource {
    abstract fun read(): Int

    companion object Monotonic : TimeSource(), Serializable {
        private val default: TimeSource = TimeSourceFactory.instance.createDefault()

        override fun read(): Int {
            return default.read()
        }

        // Serialized as a marker that resolves back to this companion
        private fun writeReplace(): Any = SerializedMonotonic

        /**
         * Resolving to Monotonic on read keeps a single companion instance after a serialization
         * round trip.
         */
        private object SerializedMonotonic : Serializable {
            @Suppress("unused", "UNUSED_PARAMETER")
            private const val serialVersionUID = 0L
            private fun readResolve(): Any = Monotonic
        }
    }
}
