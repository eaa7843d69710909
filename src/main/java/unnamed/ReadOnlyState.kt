/*
 * Compose State subtype that adds no members of its own.
 */
package unnamed

import androidx.compose.runtime.State

interface ReadOnlyState<V> : State<V>
