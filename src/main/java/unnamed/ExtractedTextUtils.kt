/*
 * Converts an annotated string into input-method ExtractedText that covers the whole text, with
 * the selection ordered low to high, flagged single-line when it has no newline.
 */
package unnamed

import android.view.inputmethod.ExtractedText

internal fun AnnotatedString.toExtractedText() = ExtractedText().apply {
    text = this@toExtractedText.text
    partialEndOffset = this@toExtractedText.text.length
    partialStartOffset = -1
    selectionStart = selection.min
    selectionEnd = selection.max
    flags = if ('\n' in this@toExtractedText.text) 0 else ExtractedText.FLAG_SINGLE_LINE
}
