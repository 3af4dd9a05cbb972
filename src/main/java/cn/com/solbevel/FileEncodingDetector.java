/*
 * Guesses a file's charset name and falls back to the caller's value. A byte order mark wins
 * outright. Otherwise ICU's CharsetDetector lists candidates, CharsetMatchComparator orders them,
 * and the first name the JVM supports is returned. An unreadable file, any error, or no supported
 * candidate leaves the given default.
 */
package cn.com.solbevel;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * 文件编码检测类
 */
public class FileEncodingDetector {

    public static String detectFileCharset(File file, String charset) {
        if (!file.canRead()) {
            return charset;
        }

        try (FileInputStream fis = new FileInputStream(file);
                // 检测BOM
                BOMInputStream bis = new BOMInputStream(fis, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
                        ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE);
                BufferedInputStream bufInput = new BufferedInputStream(bis)) {
            // 判断是否有BOM 有则使用BOM推断的编码
            String bomCharset = bis.getBOMCharsetName();
            if (bomCharset != null) {
                return bomCharset;
            }

            CharsetDetector detector = new CharsetDetector();
            // CharsetDetector.setText on a stream needs mark and reset, which BufferedInputStream
            // provides.
            detector.setText(bufInput);
            CharsetMatch[] charsetMatches = detector.detectAll();

            Arrays.sort(charsetMatches, new CharsetMatchComparator());
            for (CharsetMatch match : charsetMatches) {
                // Skips candidates the JVM cannot load, so the returned name works with
                // Charset.forName.
                if (Charset.isSupported(match.getName())) {
                    charset = match.getName();
                    break;
                }
            }
        } catch (Throwable e) {
            LoggerHolder.getLogger().error("获取文件" + file.getPath() + "的编码错误", e);
        }
        return charset;
    }
}
