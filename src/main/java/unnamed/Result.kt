/*
 * Holds either a success value or a Failure wrapping a throwable in one untyped field. The inline
 * properties tell the two apart only by checking whether that field is a Failure.
 */
package unnamed

import java.io.Serializable

@JvmInline
value class Result<out T>(
    val value: Any?
) : Serializable {
    inline val exceptionOrNull: Throwable?
        get() = when (value) {
            is Failure -> value.exception
            else -> null
        }

    inline val isFailure: Boolean
        get() = value is Failure

    inline val isSuccess: Boolean
        get() = value !is Failure

    companion object

    /**
     * Two failures are equal, and hash alike, exactly when their wrapped exceptions are equal.
     */
    class Failure(
        @JvmField val exception: Throwable,
    ) : Serializable {

        override fun equals(other: Any?): Boolean =
            other is Failure && exception == other.exception

        override fun hashCode(): Int =
            exception.hashCode()

        override fun toString(): String =
            "Failure($exception)"
    }
}
