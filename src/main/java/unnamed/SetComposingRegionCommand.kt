/*
 * Edit command carrying the start and end offsets of a composing region.
 */
package unnamed

internal data class SetComposingRegionCommand(
    val start: Int,
    val end: Int
) : EditCommand
