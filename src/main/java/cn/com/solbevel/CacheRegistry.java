/*
 * Holds one process-wide Ehcache CacheManager and a set of named caches in static fields, each
 * created, read and removed through paired static methods. getCacheManager lazily builds the
 * manager with its disk root at ScanConfig.getProjectCacheDir(). Every create method reads the
 * cacheManager field directly, so getCacheManager must run first. The HTML and XML caches live on
 * the heap; the terminal-set, profile, issues, global, AST and method caches are disk tiers with
 * custom value serializers. The AST and method caches also start AsyncCache workers, which
 * destroyAstCaches and destroyMethodCaches stop. cleanStaleDirectories separately sweeps leftover
 * directories under the cache root using .lock files.
 */
package cn.com.solbevel;

import static org.ehcache.config.builders.CacheConfigurationBuilder.newCacheConfigurationBuilder;
import static org.ehcache.config.builders.ResourcePoolsBuilder.newResourcePoolsBuilder;

import cn.com.solbevel.java.bean.CompilationUnitBean;
import cn.com.solbevel.java.bean.CompilationUnitBeanRef;
import cn.com.solbevel.util.SourceFile;
import cn.com.solbevel.util.SourceFileSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.core.internal.resilience.ThrowingResilienceStrategy;
import org.ehcache.impl.config.persistence.CacheManagerPersistenceConfiguration;
import org.jdom2.Document;

public class CacheRegistry {
    private static final boolean DEBUG = false;

    /**
     * Shared by all caches below. It stays null until getCacheManager runs, and closeCacheManager
     * resets it to null so a later call builds a fresh manager.
     */
    private static CacheManager cacheManager;

    private static Cache<SourceFile, String> htmlCache;
    /**
     * Heap capacity counted in entries, not bytes, and used by both the HTML and the XML cache;
     * once 50 entries are held, Ehcache evicts to make room.
     */
    private static final int HTML_HEAP_ENTRIES = 50;
    private static final String HTML_CACHE_NAME = "html";
    private static Cache<SourceFile, Document> xmlCache;
    private static final String XML_CACHE_NAME = "xml";

    private static Cache<Long, TaintSet> terminalSetCache;
    private static final String TERMINAL_SET_CACHE_NAME = "terminalSet";
    private static Cache<Long, Serializable> profileDataCache;
    private static final String PROFILE_DATA_CACHE_NAME = "profileData";
    private static Cache<Long, Serializable> issuesDataCache;
    private static final String ISSUES_DATA_CACHE_NAME = "issuesData";
    private static Cache<Serializable, Serializable> globalDataCache;
    private static final String GLOBAL_DATA_CACHE_NAME = "globalData";
    /**
     * Sizing hint for astRefs. setCacheSize must be called before createAstCache, or the map
     * starts with capacity 0.
     */
    private static int cacheSize;
    /**
     * Package-private, unlike the other cache fields, so code in this package can read the disk
     * AST cache directly.
     */
    static Cache<SourceFileSet, CompilationUnitBean> astCache;
    private static AsyncCache<Pair<SourceFileSet, CompilationUnitBean>> astAsyncCache;
    /**
     * In-memory index from file set to CompilationUnitBeanRef, consulted by getCachedAst without
     * touching the disk cache; putAst and removeAst keep it in step with astCache.
     */
    private static Map<SourceFileSet, CompilationUnitBeanRef> astRefs;
    private static final String AST_CACHE_NAME = "ast";
    private static Cache<Integer, FunDecl> methodCache;
    private static AsyncCache<FunDecl> methodAsyncCache;
    private static final String METHOD_CACHE_NAME = "method";

    /**
     * Synchronized so that concurrent first callers build and init only one manager; later calls
     * return the same instance until closeCacheManager.
     */
    public static synchronized CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                    // 设置存储位置
                    .with(new CacheManagerPersistenceConfiguration(new File(ScanConfig.getProjectCacheDir()))).build();

            // build() without arguments leaves the manager uninitialized, and createCache needs an
            // initialized manager.
            cacheManager.init();
        }
        return cacheManager;
    }

    public static void createHtmlCache() {
        final CacheConfiguration<SourceFile, String> configuration = newCacheConfigurationBuilder(SourceFile.class,
                String.class, newResourcePoolsBuilder().heap(HTML_HEAP_ENTRIES, EntryUnit.ENTRIES)).build();
        // createCache fails if a cache named "html" already exists, so destroyHtmlCache must run
        // before this is called again.
        htmlCache = cacheManager.createCache(HTML_CACHE_NAME, configuration);
    }

    public static void destroyHtmlCache() {
        if (htmlCache != null) {
            // The field is cleared before removal, and the null guard makes a second destroy call
            // a no-op.
            htmlCache = null;
            cacheManager.removeCache(HTML_CACHE_NAME);
        }
    }

    public static String getHtml(SourceFile file) {
        // Returns null on a miss; throws NullPointerException if the cache was never created or
        // has been destroyed.
        return htmlCache.get(file);
    }

    public static void putHtml(SourceFile file, String html) {
        htmlCache.put(file, html);
    }

    public static void createXmlCache() {
        final CacheConfiguration<SourceFile, Document> configuration = newCacheConfigurationBuilder(SourceFile.class,
                Document.class, newResourcePoolsBuilder().heap(HTML_HEAP_ENTRIES, EntryUnit.ENTRIES)).build();
        xmlCache = cacheManager.createCache(XML_CACHE_NAME, configuration);
    }

    public static void destroyXmlCache() {
        if (xmlCache != null) {
            xmlCache = null;
            cacheManager.removeCache(XML_CACHE_NAME);
        }
    }

    public static Document getXml(SourceFile file) {
        return xmlCache.get(file);
    }

    public static void putXml(SourceFile file, Document xml) {
        xmlCache.put(file, xml);
    }

    public static void createTerminalSetCache(TaintCalculator calculator) {
        final CacheConfiguration<Long, TaintSet> configuration = newCacheConfigurationBuilder(Long.class,
                TaintSet.class,
                newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new SerializationStreamFactory(calculator)).build();

        terminalSetCache = cacheManager.createCache(TERMINAL_SET_CACHE_NAME, configuration);
    }

    public static TaintSet getTerminalSet(Long methodHash) {
        return terminalSetCache.get(methodHash);
    }

    public static void putTerminalSet(Long methodHash, TaintSet terminalSet) {
        terminalSetCache.put(methodHash, terminalSet);
    }

    public static void destroyTerminalSetCache() {
        if (terminalSetCache != null) {
            terminalSetCache = null;
            cacheManager.removeCache(TERMINAL_SET_CACHE_NAME);
        }
    }

    /**
     * Three independent disk-only caches, each up to 100 GB, not persistent, with values written by
     * BinaryFormatterSerializer.
     */
    public static void createProfileAndIssuesCaches() {
        CacheConfiguration<Long, Serializable> cacheConfiguration = newCacheConfigurationBuilder(Long.class,
                Serializable.class, newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new BinaryFormatterSerializer())
                .build();

        profileDataCache = cacheManager.createCache(PROFILE_DATA_CACHE_NAME, cacheConfiguration);

        CacheConfiguration<Long, Serializable> cacheConfiguration1 = newCacheConfigurationBuilder(Long.class,
                Serializable.class, newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new BinaryFormatterSerializer())
                .build();

        issuesDataCache = cacheManager.createCache(ISSUES_DATA_CACHE_NAME, cacheConfiguration1);

        CacheConfiguration<Serializable, Serializable> cacheConfiguration2 = newCacheConfigurationBuilder(
                Serializable.class, Serializable.class, newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new BinaryFormatterSerializer())
                .build();

        globalDataCache = cacheManager.createCache(GLOBAL_DATA_CACHE_NAME, cacheConfiguration2);
    }

    public static Summaries getProfileData(Long methodHash) {
        Serializable data = profileDataCache.get(methodHash);
        if (data == null) {
            // A miss yields a new empty Summaries rather than null, so callers need no null check;
            // a stored value of another Serializable type fails the cast below with
            // ClassCastException.
            return new Summaries();
        }
        return (Summaries) data;
    }

    public static void putProfileData(Long methodHash, Summaries profile) {
        profileDataCache.put(methodHash, profile);
    }

    public static void removeProfileData(Long methodHash) {
        profileDataCache.remove(methodHash);
    }

    public static Set<TaintIssue> getIssuesData(Long methodHash) {
        Serializable data = issuesDataCache.get(methodHash);
        if (data == null) {
            // A miss returns the shared immutable empty set, so callers must not add to the
            // result; a hit returns the stored CompactSet.
            return Collections.emptySet();
        }
        return (CompactSet<TaintIssue>) data;
    }

    public static void putIssuesData(Long methodHash, CompactSet<TaintIssue> issues) {
        issuesDataCache.put(methodHash, issues);
    }

    public static void removeIssuesData(Long methodHash) {
        issuesDataCache.remove(methodHash);
    }

    public static void putGlobalData(ClassDescriptor classDesc,
            Map<ElementPath, PathSet> globalDataFlowSummary) {

        // The map is cast to Serializable to fit the value type; a map implementation that is not
        // Serializable throws ClassCastException here.
        globalDataCache.put(classDesc, (Serializable) globalDataFlowSummary);
    }

    public static void destroyProfileAndIssuesCaches() {
        if (profileDataCache != null) {
            profileDataCache = null;
            cacheManager.removeCache(PROFILE_DATA_CACHE_NAME);
        }
        if (issuesDataCache != null) {
            issuesDataCache = null;
            cacheManager.removeCache(ISSUES_DATA_CACHE_NAME);
        }
        if (globalDataCache != null) {
            globalDataCache = null;
            cacheManager.removeCache(GLOBAL_DATA_CACHE_NAME);
        }
    }

    public static void setCacheSize(int cacheSize) {
        CacheRegistry.cacheSize = cacheSize;
    }

    public static void createAstCache() {
        final CacheConfiguration<SourceFileSet, CompilationUnitBean> configuration = newCacheConfigurationBuilder(
                SourceFileSet.class,
                CompilationUnitBean.class, newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new CompilationUnitSerializer())
                .withResilienceStrategy(new ThrowingResilienceStrategy()).build();

        astCache = cacheManager.createCache(AST_CACHE_NAME, configuration);

        // The asynchronous worker is created and started here and is stopped only in
        // destroyAstCaches.
        astAsyncCache = new CompilationUnitConsumer("ASTAsynchronousCache");
        astAsyncCache.start();

        // Initial capacity is cacheSize times 1.5, truncated to int: 1000 gives 1500 and 7 gives
        // 10. A negative cacheSize makes the constructor throw IllegalArgumentException.
        astRefs = new ConcurrentHashMap<>((int) (cacheSize * 1.5));
    }

    public static void createMethodCache() {
        final CacheConfiguration<Integer, FunDecl> configuration = newCacheConfigurationBuilder(
                Integer.class,
                FunDecl.class, newResourcePoolsBuilder().disk(100, MemoryUnit.GB, false))
                .withValueSerializer(new SecureStreamFactory())
                .withResilienceStrategy(new ThrowingResilienceStrategy()).build();

        methodCache = cacheManager.createCache(METHOD_CACHE_NAME, configuration);

        methodAsyncCache = new ResetVisitor("MethodAsynchronousCache");
        methodAsyncCache.start();
    }

    public static void destroyAstCaches() {
        if (astCache != null) {
            astCache = null;
            cacheManager.removeCache(AST_CACHE_NAME);
        }
        if (astAsyncCache != null) {
            // Stopped before the field is cleared, so the worker is not left running with no
            // reference to it.
            astAsyncCache.stop();
            astAsyncCache = null;
        }
        if (astRefs != null) {
            astRefs = null;
        }
    }

    public static void closeCacheManager() {
        if (cacheManager != null) {
            // Closing the manager also closes every cache it still holds, but the static cache
            // fields are not reset here, so call the destroy methods first.
            cacheManager.close();
            cacheManager = null;
        }
    }

    public static void putAst(SourceFileSet sourceFileSet, CompilationUnitBean ast) {
        // The pair is handed to the async worker, while the reference is recorded synchronously,
        // so getCachedAst finds it as soon as this call returns.
        astAsyncCache.submit(Pair.of(sourceFileSet, ast));
        astRefs.put(sourceFileSet, new CompilationUnitBeanRef(ast, sourceFileSet));
    }

    public static CompilationUnitBean getAst(SourceFileSet sourceFileSet) {
        // Reads the disk cache only; astRefs is not consulted.
        return astCache.get(sourceFileSet);
    }

    public static CompilationUnitBean getCachedAst(SourceFileSet sourceFileSet) {
        CompilationUnitBeanRef ref = astRefs.get(sourceFileSet);
        if (ref != null) {
            return ref.get();
        }

        // Null when no reference was recorded for this file set.
        return null;
    }

    public static void removeAst(SourceFileSet sourceFileSet) {
        // Removes the entry from both stores so that getAst and getCachedAst agree afterwards.
        astCache.remove(sourceFileSet);
        astRefs.remove(sourceFileSet);
    }

    public static FunDecl getMethod(Integer methodHash) {
        return methodCache.get(methodHash);
    }

    public static void putMethod(Integer methodHash, FunDecl method) {
        // Unlike getMethod, a put after destroyMethodCaches is silently dropped instead of
        // failing.
        if (methodCache != null) {
            methodCache.put(methodHash, method);
        }
    }

    public static void addMethodAsync(FunDecl method) {
        // Requires createMethodCache to have started the worker; the method is queued rather than
        // written here.
        methodAsyncCache.submit(method);
    }

    public static void destroyMethodCaches() {
        if (methodCache != null) {
            methodCache = null;
            cacheManager.removeCache(METHOD_CACHE_NAME);
        }
        if (methodAsyncCache != null) {
            methodAsyncCache.stop();
            methodAsyncCache = null;
        }
    }

    // 清理残留的临时目录：没有 .lock 文件的目录直接删除；
    // 能获得锁的目录清空其内容后再删除 .lock 文件，锁被占用的目录保持不动
    public static void cleanStaleDirectories() {
        File cacheRoot = new File(ScanConfig.getCacheRootDir());
        if (!cacheRoot.exists()) {
            return;
        }
        // Each entry is handled on its own, so a failure on one directory does not stop the sweep.
        File[] filesXmlDirs = cacheRoot.listFiles();

        for (File dir : filesXmlDirs) {
            if (!dir.isDirectory()) {
                continue;
            }
            File lockFile = new File(dir, ".lock");
            if (!lockFile.exists()) {
                // 清除lock文件被删除的非空目录，或者超过12小时仍未使用的空目录
                if (dir.listFiles().length != 0
                        || System.currentTimeMillis() - dir.lastModified() >= 43200000L) {
                    // Deletion errors are ignored, which leaves the directory for a later sweep.
                    try {
                        FileUtils.forceDelete(dir);
                    } catch (Exception e) {
                    }
                }
                continue;
            }
            // Opening the stream creates or truncates .lock. The lock is taken on its channel, so
            // if another process holds it, tryLock returns null.
            try (FileOutputStream out = new FileOutputStream(lockFile)) {
                FileLock lock = out.getChannel().tryLock();
                if (lock == null) {
                    // continue also skips the .lock deletion below, so a directory in use is left
                    // untouched.
                    continue;
                }
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (!".lock".equals(file.getName())) {
                        try {
                            FileUtils.forceDelete(file);
                        } catch (Exception e) {
                        }
                    }
                }
                // Released while the channel is still open; try-with-resources then closes the
                // stream before .lock is deleted.
                lock.release();
            } catch (FileNotFoundException e) {
                LoggerHolder.getLogger().error("", e);
            } catch (IOException e) {
                LoggerHolder.getLogger().error("", e);
            }
            try {
                // Runs after success and after logged IO failures alike. The emptied directory is
                // left in place and, now lacking .lock, is removed by a later sweep once it passes
                // the 12-hour age test.
                FileUtils.forceDelete(lockFile);
            } catch (Exception e) {
            }
        }
    }
}
