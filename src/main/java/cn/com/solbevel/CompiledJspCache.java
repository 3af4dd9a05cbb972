/*
 * Keeps one SourceFileSet for each SourceFile for the life of the process, and creates it on first
 * request while holding a lock on the shared static map.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.SourceFile;
import cn.com.solbevel.util.SourceFileSet;

import java.util.HashMap;
import java.util.Map;

public class CompiledJspCache {

    private static final Map<SourceFile, SourceFileSet> cache = new HashMap<>();

    public static SourceFileSet getCompiled(SourceFile originFile) {
        synchronized (cache) {
            // Lookup relies on SourceFile equals and hashCode, so every later call with an equal
            // key gets back the same set. A new set is named after the origin path string with
            // ".ir" appended, is flagged true only for JSP files, and has the origin file as its
            // root.
            if (!cache.containsKey(originFile)) {
                FilePath originPath = originFile.getFilePath();
                final SourceFileSet fileSet = new SourceFileSet(originPath.getPlatformNeutralString() + ".ir", FileKind.JSP == originFile.getFileType());
                fileSet.setRoot(originFile);
                cache.put(originFile, fileSet);
            }

            return cache.get(originFile);
        }
    }

}
