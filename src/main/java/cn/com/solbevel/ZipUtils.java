/*
 * Extracts a zip archive into a folder under a given path, choosing a folder name that does not
 * exist yet. It creates that folder and then copies each entry whose canonical path stays inside
 * it. Failures are logged through LoggerHolder and not thrown, so callers get no signal of a
 * partial or failed extraction.
 */
package cn.com.solbevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    private static final char UNDERSCORE = '_';

    private static final int BUFFER_SIZE = 4096;

    /**
     * 解压缩文件
     *
     * @param zipFileName 压缩文件
     * @param unzipFileName 解压缩后的文件名
     * @param unzipToPath 解压的路径
     */
    public static void unzip(String zipFileName, String unzipFileName, String unzipToPath) {
        // Example: with "out" already present under the path, the loop tries "out_1", then
        // "out_2", and stops at the first name that does not exist.
        String currFilePath = unzipToPath + File.separator + unzipFileName;
        int counter = 1;
        try {
            File currFile = new File(currFilePath);
            while (currFile.exists()) {
                currFilePath = unzipToPath + File.separator + unzipFileName + UNDERSCORE + (counter++);
                currFile = new File(currFilePath);
            }

            // 创建解压路径
            if (!currFile.mkdirs()) {
                // A failed mkdirs is only logged. Extraction still proceeds, and later writes may
                // then fail entry by entry.
                LoggerHolder.getLogger().error("创建ZIP路径:" + currFile.getCanonicalPath() + "失败");
            }

            // Entry names are decoded as UTF-8.
            ZipFile zipFile = new ZipFile(zipFileName, Charset.forName("utf-8"));
            // 遍历压缩包中的目录数据
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            // 将压缩包中数据解压后写入对应路径
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                // 解压缩子目录
                if (zipEntry.isDirectory()) {
                    File dirFile = new File(currFilePath + File.separator + zipEntry.getName());
                    // Entries such as "../x" that resolve outside the target folder are skipped
                    // with a log line rather than created.
                    if (!isInsideDir(currFile, dirFile)) {
                        LoggerHolder.getLogger().error("ZipEntry路径超出解压路径:" + zipEntry.getName());
                        continue;
                    }
                    if (!dirFile.exists() && !dirFile.mkdirs()) {
                        LoggerHolder.getLogger().error("创建ZipEntry路径:" + dirFile.getCanonicalPath() + "失败");
                    }
                } else {
                    // 解压缩数据
                    File targetFile = new File(currFilePath + File.separator + zipEntry.getName());
                    if (!isInsideDir(currFile, targetFile)) {
                        LoggerHolder.getLogger().error("ZipEntry路径超出解压路径:" + zipEntry.getName());
                        continue;
                    }
                    // The entry stream is opened before the output file, so the finally block
                    // below closes it even when writing fails.
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    File parentFile = targetFile.getParentFile();
                    // Parent folders are created for file entries because an archive may list a
                    // file without its directory entry, or before it.
                    if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                        LoggerHolder.getLogger().error("创建ZipEntry父路径:" + parentFile.getCanonicalPath() + "失败");
                    }
                    BufferedOutputStream bos = null;
                    try {
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        bos = new BufferedOutputStream(fos);
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int readSize;
                        // Copies in BUFFER_SIZE chunks and writes readSize bytes each round; read
                        // returns -1 at the end of the entry.
                        while ((readSize = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bos.write(buffer, 0, readSize);
                        }
                        bos.flush();
                    } catch (IOException e) {
                        // A write error affects only this entry, and the loop continues with the
                        // next one.
                        LoggerHolder.getLogger().error("unzip error! zip file:" + zipFileName + " unzip to path:" + currFilePath, e);
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                LoggerHolder.getLogger().error("unzip error! zip file:" + zipFileName + " unzip to path:" + currFilePath, e);
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                LoggerHolder.getLogger().error("unzip error! zip file:" + zipFileName + " unzip to path:" + currFilePath, e);
                            }
                        }
                    }
                }
            }

            zipFile.close();

        } catch (Exception e) {
            LoggerHolder.getLogger().error("unzip error! zip file:" + zipFileName + " unzip to path:" + currFilePath, e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * keeps "/tmp/out" from accepting "/tmp/out2/a", and the base folder itself also counts as
     * inside.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

}
