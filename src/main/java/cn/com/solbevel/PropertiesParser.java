/*
 * Reads a properties source into a PropertyFile using properties-file syntax. Comment lines
 * starting with ! or # are skipped, and lines ending in an odd run of backslashes are joined with
 * the next line. Each logical line is then split into key and value, and both are unescaped. Each
 * entry records the physical line where it starts. Any exception while opening or reading is
 * logged with the file path and turns into a null result.
 */
package cn.com.solbevel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.solbevel.util.SourceFile;
import org.apache.commons.io.input.BOMInputStream;

public class PropertiesParser {
    private static Pattern commentPattern = Pattern.compile("^[ \\t\\f]*(!|#).*");
    private static Pattern leadingWhitespacePattern = Pattern.compile("^[ \\t\\f]*(.*)");

    /**
     * lineNo counts the physical lines read so far and is 1-based when an entry is stored.
     */
    public static PropertyFile parse(SourceFile sf) {
        int lineNo = 0;

        try (BOMInputStream is = sf.openBomStream();
             InputStreamReader isr = new InputStreamReader(is, sf.getEncoding())) {
            PropertyFile pf = new PropertyFile(sf);
            BufferedReader reader = new BufferedReader(isr);
            try {
                String line;
                while((line = reader.readLine()) != null) {
                    ++lineNo;
                    Matcher matcher = commentPattern.matcher(line);
                    if (!matcher.matches()) {
                        line = stripLeading(line);

                        // 行尾有奇数个反斜杠时与下一行拼接
                        int count = 0;
                        String line2;
                        // Each pass drops the trailing backslash, appends the next line without
                        // its leading whitespace and counts it; at end of input only the backslash
                        // is dropped. E.g. "a=1,\" followed by "   2" becomes "a=1,2" with count
                        // 1.
                        for(; hasOddTrailingBackslashes(line); line = line.substring(0, line.length() - 1) + stripLeading(line2)) {
                            line2 = reader.readLine();
                            ++count;
                            if (line2 == null) {
                                line = line.substring(0, line.length() - 1);
                                break;
                            }
                        }

                        if (!line.isEmpty()) {
                            String[] vals = splitKeyValue(line);
                            pf.addEntry(unescape(vals[0]), unescape(stripLeading(vals[1])), lineNo);
                            // Skipping the joined lines keeps later line numbers in step, while
                            // the entry keeps its first line.
                            lineNo += count;
                        }
                    }
                }
            } finally {
                reader.close();
            }
            return pf;
        } catch (Exception e) {
            LoggerHolder.getLogger().error(new StringBuilder("非法Properties文件：")
                    .append(sf.getFilePath().getPlatformNeutralString()).toString());
            return null;
        }
    }

    /**
     * Toggles once per trailing backslash, so one trailing backslash gives true and two give
     * false. An even run is escaped backslashes, not a continuation.
     */
    private static boolean hasOddTrailingBackslashes(String line) {
        boolean result = false;

        for(int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; result = !result) {
            --i;
        }

        return result;
    }

    private static String stripLeading(String line) {
        Matcher matcher = leadingWhitespacePattern.matcher(line);
        if (matcher.matches()) {
            line = matcher.group(1);
        } else {
            line = "";
        }

        return line;
    }

    /**
     * Drops each backslash and maps the next char: f, n, r and t become control characters, u
     * starts a hex escape, and anything else is kept as itself, so \= gives =.
     */
    private static String unescape(String raw) {
        StringBuilder result = new StringBuilder();
        int startIndex = 0;

        int nextBackslashIndex;
        while((nextBackslashIndex = raw.indexOf('\\', startIndex)) > -1) {
            String sub = raw.substring(startIndex, nextBackslashIndex);
            result.append(sub);
            char escapedChar = raw.charAt(nextBackslashIndex + 1);
            startIndex = nextBackslashIndex + 2;
            switch(escapedChar) {
            case 'f':
                result.append('\f');
                break;
            case 'n':
                result.append('\n');
                break;
            case 'r':
                result.append('\r');
                break;
            case 't':
                result.append('\t');
                break;
            case 'u':
                // 最多读取4位十六进制数字
                StringBuilder hexDigitsBuilder = new StringBuilder();
                int hexIndex;
                hexLoop:
                for(hexIndex = startIndex; hexIndex < raw.length() && hexIndex - startIndex < 4; ++hexIndex) {
                    char c = raw.charAt(hexIndex);
                    switch(c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'a':
                    case 'b':
                    case 'c':
                    case 'd':
                    case 'e':
                    case 'f':
                        hexDigitsBuilder.append(c);
                        break;
                    default:
                        break hexLoop;
                    }
                }
                startIndex = hexIndex;

                String hexDigits = hexDigitsBuilder.toString();
                if ("".equals(hexDigits)) {
                    result.append("\\u");
                } else {
                    result.append((char)Integer.parseInt(hexDigits, 16));
                }
                break;
            default:
                result.append(escapedChar);
            }
        }

        // Appends whatever follows the last escape, or the whole input when it has no backslash.
        if (startIndex < raw.length()) {
            result.append(raw.substring(startIndex));
        }

        return result.toString();
    }

    /**
     * The key ends at the first unescaped space, tab, form feed, colon or equals sign; a backslash
     * makes the next char part of the key. One char past that stop, a single colon or equals is
     * skipped if none ended the key. E.g. "key = v" gives key and " v", "a==b" gives a and "=b",
     * and "key" gives key and an empty value.
     */
    private static String[] splitKeyValue(String line) {
        String[] result = new String[2];
        boolean foundSeparator = false;

        int index;
        keyLoop:
        for(index = 0; index < line.length(); ++index) {
            char c = line.charAt(index);
            switch(c) {
            case '\t':
            case '\f':
            case ' ':
                break keyLoop;
            case ':':
            case '=':
                foundSeparator = true;
                break keyLoop;
            case '\\':
                ++index;
                break;
            default:
                break;
            }
        }

        int keyEndIndex = index;

        // 键后若尚未遇到分隔符，则跳过一个':'或'='
        int valueStartIndex = index + 1;
        while(valueStartIndex < line.length()) {
            char c = line.charAt(valueStartIndex);
            if ((c == ':' || c == '=') && !foundSeparator) {
                foundSeparator = true;
                ++valueStartIndex;
                continue;
            }
            break;
        }

        result[0] = line.substring(0, keyEndIndex);
        if (valueStartIndex < line.length()) {
            result[1] = line.substring(valueStartIndex);
        } else {
            result[1] = "";
        }

        return result;
    }
}
