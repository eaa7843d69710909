/*
 * Receives path-building calls for paths of type N; rewind and finish default to doing nothing.
 */
package unnamed

interface PathSink<N> {
    fun addPath(path: N)
    fun rewind() {}
    fun finish() {}
    fun clear()
    fun cubicTo(x: Int, y: Int, z: Int)
    fun lineTo(x: Int, y: Int)
    fun close()
}
