/*
 * A modifier element that is handed a CallbackState through onCallback.
 */
package unnamed

interface ItemCallback : Modifier.Element {
    fun onCallback(state: CallbackState)
}
