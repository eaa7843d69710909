/*
 * The two modes Canvas2.clipPath accepts, with Intersect as its default.
 */
package unnamed

enum class ClipOp {
    Difference,
    Intersect
}
