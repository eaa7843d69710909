/*
 * Extension helpers for Android views and the clipboard. They read and change a view's width,
 * height, margins and RelativeLayout parent alignment, convert dp to pixels, and wrap click and
 * long-click callbacks. Each layout setter changes the existing LayoutParams in place and sets
 * them back on the view, which requests a new layout. When the params are null or lack the needed
 * fields, the setter does nothing.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

// Reads the shared clipboard instance rather than the receiver
fun ClipboardManager.getClipboardText(): String? {
    val clipboard = ClipboardHelper.clipboardManager()
    val clip = clipboard.primaryClip ?: return null
    // Only the first clip item is read; an item holding no text, such as a URI, gives null.
    val item = clip.getItemAt(0) ?: return null
    return item.text?.toString()
}

fun View.getLeftMargin(): Int {
    val layoutParams = layoutParams
    // A view whose params carry no margins, or that has no params at all, reports 0.
    return if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.leftMargin
    } else {
        0
    }
}

fun View.getRightMargin(): Int {
    val layoutParams = layoutParams
    return if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.rightMargin
    } else {
        0
    }
}

/**
 * Uses the system display metrics rather than a context's and returns an unrounded float: at
 * density 2.0, 8 dp gives 16.0.
 */
fun dpToPx(dp: Int): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    )
}

fun View.setOnViewClick(callBack: (View) -> Unit) {
    // Replaces any click listener already set on the view.
    setOnClickListener {
        callClickListener(callBack, it)
    }
}
private fun callClickListener(callBack: (View) -> Unit, it: View) {
    callBack(it)
}

fun View.setOnViewLongClick(callBack: (View) -> Unit) {
    setOnLongClickListener {
        callLongClickListener(callBack, it)
    }
}

private fun callLongClickListener(callBack: (View) -> Unit, it: View): Boolean {
    callBack(it)
    // Returning true marks the long press as consumed, so no ordinary click follows it.
    return true
}

// Writes to the shared clipboard instance rather than the receiver
fun ClipboardManager.setClipboardText(text: String?) {
    val clipboard = ClipboardHelper.clipboardManager()
    // A null text is stored as an empty string under the label "text".
    val clip = ClipData.newPlainText("text", text ?: "")
    clipboard.setPrimaryClip(clip)
}

fun View.setHeight(height: Int) {
    layoutParams?.let {
        it.height = height
        layoutParams = it
    }
}

fun View.setLeftMargin(leftMargin: Int) {
    val layoutParams = layoutParams
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.leftMargin = leftMargin
        setLayoutParams(layoutParams)
    }
}

fun View.setRightMargin(rightMargin: Int) {
    val layoutParams = layoutParams
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.rightMargin = rightMargin
        setLayoutParams(layoutParams)
    }
}

fun View.alignParentLeft(leftMargin: Int) {
    val layoutParams: ViewGroup.LayoutParams? = layoutParams
    if (layoutParams is RelativeLayout.LayoutParams) {
        layoutParams.leftMargin = leftMargin
        // The opposite rule is removed so the view is not pinned to both parent edges.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        setLayoutParams(layoutParams)
    }
}

fun View.alignParentRight(rightMargin: Int) {
    val layoutParams: ViewGroup.LayoutParams? = layoutParams
    if (layoutParams is RelativeLayout.LayoutParams) {
        layoutParams.rightMargin = rightMargin
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        setLayoutParams(layoutParams)
    }
}

fun View.setWidth(width: Int) {
    layoutParams?.let {
        it.width = width
        setLayoutParams(layoutParams)
    }
}

fun View.setBottomMargin(bottomMargin: Int) {
    val layoutParams = layoutParams
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        layoutParams.bottomMargin = bottomMargin
        setLayoutParams(layoutParams)
    }
}

fun View.updateBottomMargin(bottomMargin: Int) = setBottomMargin(bottomMargin)
