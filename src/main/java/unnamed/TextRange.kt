package unnamed

/**
 * Pack two [Int]s into a single [TextRange].
 *
 * @param start The higher 32 bits.
 * @param end The lower 32 bits.
 *
 * @return A packed [TextRange].
 */
fun packRange(start: Int, end: Int): TextRange =
    TextRange(start.toLong() shl 32 or (end.toLong() and 0xffffffff))

/**
 * Builds a packed pair from the end and the start of [range].
 *
 * @param range The input range.
 */
fun swapPacked(range: TextRange) =
    packedPair(range.end, range.start)
