/*
 * A drawing surface with translation, save and restore, path clipping and rectangle filling;
 * clipPath intersects by default, and drawRect unpacks a Rect into drawRectLtrb, so implementers
 * supply only the edge-based form.
 */
package unnamed

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path

interface Canvas2 {
    fun translate(dx: Float, dy: Float)

    fun save()

    fun clipPath(path: Path, clipOp: ClipOp = ClipOp.Intersect)

    fun restore()

    fun reset()

    fun drawRectLtrb(left: Float, top: Float, right: Float, bottom: Float, paint: Paint)

    fun close()

    fun drawRect(rect: Rect, paint: Paint) = drawRectLtrb(rect.left, rect.top, rect.right, rect.bottom, paint)


}
