/*
 * Orders ICU CharsetMatch results so that the preferred charset guess sorts first.
 * FileEncodingDetector sorts the detectAll results with it and then takes the first supported
 * name. compareMatches ranks in tiers: confidence 100 first, then UTF-8 or Chinese GB results,
 * then ISO-8859-1, then Chinese, English or language-less results, and last the rest by descending
 * confidence. The is* predicates keep no state and read only the match's name and language.
 */
package cn.com.solbevel;

import com.ibm.icu.text.CharsetMatch;

import java.util.Comparator;
import java.util.Locale;

/**
 * 编码推测的比较类
 */
public class CharsetMatchComparator implements Comparator<CharsetMatch> {

    /**
     * 是否为中文
     */
    public boolean isGbChinese(CharsetMatch m) {
        // Upper-casing with Locale.ENGLISH keeps the prefix test independent of the default
        // locale. Locale.CHINESE.getLanguage() is "zh", so a GB18030 match tagged "zh" qualifies
        // and one with no language does not.
        if (m.getName().toUpperCase(Locale.ENGLISH).startsWith("GB") && Locale.CHINESE.getLanguage().equals(m.getLanguage())) {
            return true;
        }

        return false;
    }

    public boolean isUtf8(CharsetMatch m) {
        if (m.getName().equalsIgnoreCase("UTF-8") && m.getLanguage() == null) {
            return true;
        }

        return false;
    }

    public boolean isUtfFamily(CharsetMatch m) {
        // Any name starting with UTF- counts, such as UTF-16LE or UTF-32BE, but only when the
        // match carries no language.
        if (m.getName().toUpperCase(Locale.ENGLISH).startsWith("UTF-") && m.getLanguage() == null) {
            return true;
        }

        return false;
    }

    /**
     * UTF-8或GB18030的检测结果优先于其它(拉丁文)结果
     */

    public boolean isPreferred(CharsetMatch m) {
        if (isUtf8(m) || isGbChinese(m)) {
            return true;
        }

        return false;
    }

    public boolean isLatin1(CharsetMatch m) {
        return m.getName().equalsIgnoreCase("ISO-8859-1");
    }

    public boolean isChineseOrEnglish(CharsetMatch m) {
        if (Locale.CHINESE.getLanguage().equals(m.getLanguage()) || Locale.ENGLISH.getLanguage().equals(m.getLanguage())
                || m.getLanguage() == null) {
            return true;
        }
        return false;
    }

    public int compareMatches(CharsetMatch m1, CharsetMatch m2) {
        // 可信度100的优先于其他不是100的
        if ((m1.getConfidence() != 100) && (m2.getConfidence() == 100)) {
            return 1;
        }
        if ((m1.getConfidence() == 100) && (m2.getConfidence() != 100)) {
            return -1;
        }

        // UTF-8和GB18030的结果优于其它
        if (isPreferred(m1) && isPreferred(m2)) {
            if (m1.getConfidence() == m2.getConfidence()) {
                // At equal confidence UTF-8 goes ahead of a GB match. For m1 UTF-8 and m2 GB at
                // 80, Boolean.compare(false, true) gives -1, so m1 sorts first.
                return Boolean.compare(isUtf8(m2), isUtf8(m1));
            }
            return m2.getConfidence() - m1.getConfidence(); // descending
        } else if (!isPreferred(m1) && isPreferred(m2)) {
            return 1;
        } else if (isPreferred(m1) && !isPreferred(m2)) {
            return -1;
        }

        // ISO-8859-1优先于余下的结果
        if (isLatin1(m2) && !isLatin1(m1)) {
            return 1;
        }
        if (isLatin1(m1) && !isLatin1(m2)) {
            return -1;
        }

        // 中文、英文或无语言的结果优先，
        // 可信度相同时UTF-16，UTF-32，UTF-7等UTF编码优先
        if (isChineseOrEnglish(m1) && isChineseOrEnglish(m2)) {
            if (m1.getConfidence() == m2.getConfidence()) {
                return Boolean.compare(isUtfFamily(m2), isUtfFamily(m1));
            }
            // descending
            return m2.getConfidence() - m1.getConfidence();
        } else if (!isChineseOrEnglish(m1) && isChineseOrEnglish(m2)) {
            return 1;
        } else if (isChineseOrEnglish(m1) && !isChineseOrEnglish(m2)) {
            return -1;
        }

        // 检测结果都是不在上述指定类，验证可信度

        return m2.getConfidence() - m1.getConfidence(); // descending

    }

    @Override
    public int compare(CharsetMatch m1, CharsetMatch m2) {
        return compareMatches(m1, m2);
    }

}
