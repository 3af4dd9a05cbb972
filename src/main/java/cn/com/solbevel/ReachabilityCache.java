/*
 * Process-wide cache that tells whether a method overrides a same-named method of a JDK ancestor,
 * meaning one whose namespace starts with java. or javax. isRelevant checks the per-method answer
 * map first. On a miss it gathers the JDK ancestors and their matching methods, then for each one
 * asks pathsFor for the overriding methods found by walking down the subtype tree. Those lists are
 * cached per (JDK type, JDK method) pair, and reset clears both maps together.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 可达性信息缓存
 */
public class ReachabilityCache {
    /**
     * Created eagerly; the constructor is private, so getInstance is the only access path.
     */
    private static ReachabilityCache instance = new ReachabilityCache();

    /**
     * Maps a (JDK type, JDK method) pair to the methods found below that type that override it;
     * pathsFor fills it lazily.
     */
    private ConcurrentMap<Pair<TypeMeta, FunctionDescriptor>,List<FunctionDescriptor>> pathCache;
    /**
     * 方法是否跟JDK类发生关联
     */
    private ConcurrentMap<FunctionDescriptor, Boolean> relevance = new ConcurrentHashMap<FunctionDescriptor, Boolean>();

    private ReachabilityCache() {
        pathCache = new ConcurrentHashMap<Pair<TypeMeta, FunctionDescriptor>, List<FunctionDescriptor>>();
    }
    public static ReachabilityCache getInstance() {
        return instance;
    }
    // 清空缓存
    public void reset() {
        // After this, both maps are empty and isRelevant may be called again.
        this.relevance.clear();
        this.pathCache.clear();
    }
    /** Whether a method is left out of the scan as dead code; the cache records no such method. */
    public boolean isExcluded(FunctionDescriptor fd) {
        return false;
    }

    /**
     * 检查方法以及父类中是否存在与jdk类交叉的继承方法
     *
     * @return 是否存在于jdk类交叉的继承方法
     */
    public boolean isRelevant(FunctionDescriptor fd) {
        // A cached answer, true or false, skips the whole search; every exit below stores its
        // result first.
        Boolean b = relevance.get(fd);
        if (b != null) {
            return b.booleanValue();
        }
        TypeMeta declaringTd = fd.getOwner();
        if (declaringTd == null) {
            relevance.put(fd, Boolean.FALSE);
            return false;
        }
        Set<TypeMeta> jdkTypes = new LinkedHashSet<TypeMeta>();
        // Only ancestors accepted by isJdkClass are kept; the LinkedHashSet keeps encounter order
        // and drops repeats.
        for (TypeMeta superTd : declaringTd.getAncestors()) {
            if (isJdkClass(superTd)) {
                jdkTypes.add(superTd);
            }
        }
        if (CollectionUtils.isEmpty(jdkTypes)) {
            relevance.put(fd, Boolean.FALSE);
            return false;
        }
        String targetName = fd.getName();
        if (StringUtils.isBlank(targetName)) {
            relevance.put(fd, Boolean.FALSE);
            return false;
        }
        // 获取可能被覆盖的jdk方法
        Set<Pair<TypeMeta, FunctionDescriptor>> jdkOverride = new LinkedHashSet<Pair<TypeMeta, FunctionDescriptor>>();

        for ( TypeMeta td : jdkTypes) {
            Collection<FunctionDescriptor> methodInfos = td.getAllMethods();
            for (FunctionDescriptor jdkFunctionDescriptor : methodInfos) {
                // Methods rejected by isFreeFunction are skipped, and the rest match on name
                // alone, so each same-named overload becomes a candidate pair.
                if (!jdkFunctionDescriptor.isFreeFunction()) {
                    continue;
                }
                String jdkMethodName = jdkFunctionDescriptor.getName();
                if (targetName.equals(jdkMethodName)) {
                    jdkOverride.add(Pair.of(td, jdkFunctionDescriptor));
                }
            }
        }
        if (CollectionUtils.isEmpty(jdkOverride)) {
            relevance.put(fd, Boolean.FALSE);
            return false;
        }
        // 针对同名函数，查看可达路径上是否存在特定方法
        boolean flag = false;
        // Example: fd is get on a class extending a java.util type that has a get method. pathsFor
        // lists the overriders of that get below the JDK type, and if fd is among them the answer
        // is true; the loop stops at the first hit.
        for (Pair<TypeMeta, FunctionDescriptor> p : jdkOverride) {
            List<FunctionDescriptor> paths = pathsFor(p);
            if (CollectionUtils.isNotEmpty(paths)
                    && paths.contains(fd)) {
                flag = true;
                break;
            }
        }
        relevance.put(fd, Boolean.valueOf(flag));
        return flag;
    }

    /**
     * @param p Pair为(jdk类型类型描述, jdk方法描述)二元组
     * @return 调用路径列表
     */
    private List<FunctionDescriptor> pathsFor(Pair<TypeMeta, FunctionDescriptor> p) {
        List<FunctionDescriptor> paths = null;
        if (!pathCache.containsKey(p)) {
            // value为空
            TypeMeta startTd = p.getLeft();
            FunctionDescriptor startMd = p.getRight();
            paths = new ArrayList<FunctionDescriptor>();
            collectPaths(startMd, startMd.getOwner(), startTd, paths);
            // Whatever list ThreadPools.getOrPutIfAbsent returns is used, which is not necessarily
            // the one just built.
            paths = ThreadPools.getOrPutIfAbsent(pathCache, p, paths);
        } else {
            // value不为空
            paths = pathCache.get(p);
        }
        return paths;
    }

    // 扫描path
    private void collectPaths(FunctionDescriptor jdk, TypeMeta top, TypeMeta currentTd, List<FunctionDescriptor> paths) {
        // A type that is the JDK method's owner is not searched itself, but the walk still
        // continues into its subtypes.
        if (top != currentTd) {
            Collection<FunctionDescriptor> methodInfos = currentTd.getMethodsNamed(jdk.getName());
            for (FunctionDescriptor currentMd : methodInfos) {
                if (currentMd.isStaticOrTopLevel()) {
                    continue;
                }
                if (currentMd.overridesFrom(jdk)) {
                    paths.add(currentMd);
                    FluentList<FunctionDescriptor> methodInfoList = NameTable.getPrimaryContext().lookupFuns(currentMd.getLanguage(), currentMd.getUniqueName());
                    // With assertions on, each match must also appear in the NameTable master list
                    // for its language and unique name.
                    assert methodInfoList != null && methodInfoList.contains(currentMd) : "FunMeta for " + currentMd.getUniqueName() + " exists in local list for " + currentTd.getRawName() + " but not in the NameTable master list";
                }
            }
        }

        // Recursion goes through direct subtypes and reaches every type below the starting one.
        for (TypeMeta superTn : currentTd.getDirectSubTypes()) {
            collectPaths(jdk, top, superTn, paths);
        }
    }

    /**
     * @return 是否为JDK类型
     */
    public boolean isJdkClass(TypeMeta td) {
        ScopedName sourceFilePath = td.getNamespace();
        if (sourceFilePath == null) {
            return false;
        }
        String name = sourceFilePath.getName();
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        // Both prefixes include the dot, so "java.util" and "javax.swing" match but "javafx.scene"
        // does not.
        return name.startsWith("java.") || name.startsWith("javax.");
    }

}
