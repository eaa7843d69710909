/*
 * Loads image files into bitmaps and blurs bitmaps with RenderScript's intrinsic blur.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import java.io.File

object BitmapUtil {
    /**
     * Null when the file is missing or is not an image.
     */
    fun loadBitmap(file: File): Bitmap? = BitmapFactory.decodeFile(file.absolutePath)

    /**
     * Gaussian blur into a new bitmap; RenderScript takes radii 1..25.
     */
    @Suppress("DEPRECATION")
    fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        // This mutable ARGB_8888 copy is the source and then receives the result, so the caller's
        // bitmap is left unchanged.
        val output = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, output)
            val out = Allocation.createTyped(rs, input.type)
            // U8_4 is the four-bytes-per-pixel element that matches ARGB_8888. setRadius throws
            // for a radius outside the accepted range.
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
                setRadius(radius.toFloat())
                setInput(input)
                forEach(out)
            }
            out.copyTo(output)
        } finally {
            // Destroyed even when blurring throws.
            rs.destroy()
        }
        return output
    }
}
