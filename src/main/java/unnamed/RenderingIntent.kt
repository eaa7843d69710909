/*
 * Names the four rendering intents that a color conversion can use.
 */
package unnamed

enum class RenderingIntent {
    Perceptual,

    Relative,

    Saturation,

    Absolute
}
