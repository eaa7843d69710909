/*
 * Classifies a key event as up, down or unknown.
 */
package unnamed

internal enum class KeyEventType {
    Unknown,

    KeyUp,

    KeyDown
}
