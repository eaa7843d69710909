/*
 * Turns text into pinyin letters using one shared lowercase, toneless format.
 */
package unnamed

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtil {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Each Chinese character becomes its first pinyin reading; any other character is kept.
     */
    fun getPinyin(text: String, upperCase: Boolean): String {
        val sb = StringBuilder()
        for (c in text) {
            val readings = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // A character with several readings takes the first one. A null result, as for
            // non-Chinese characters, keeps the character itself.
            sb.append(readings?.firstOrNull() ?: c.toString())
        }
        // Case is applied to the whole result, so kept Latin letters change case too; for example,
        // 微A lowercases to weia.
        return if (upperCase) sb.toString().uppercase() else sb.toString().lowercase()
    }
}
