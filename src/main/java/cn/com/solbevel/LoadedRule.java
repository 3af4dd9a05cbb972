package cn.com.solbevel;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A loaded rule node. getVersion feeds compareVersions, so versions must be dot-separated
 * integers.
 */
public interface LoadedRule extends Serializable, Comparable, Rule {

    /**
     * 当前节点是否可用
     * @return true 可用， false 不可用
     */
    boolean isEnabled();

    /**
     * 返回节点Id
     */
    String getId();

    /**
     * 返回节点版本号
     */
    String getVersion();

    /**
     * 返回节点名
     */
    String getName();

    /**
     * 返回该节点对应的 Check
     */
    @Nullable
    Check getExtra();


    /**
     * 当前节点是否内置
     */
    boolean isBuiltIn();


}
