/*
 * Lists the platform MXBean categories that ManagementInfoDump can print, each with a set of
 * attribute names that the non-detailed dump leaves out.
 */
package cn.com.solbevel.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum MXBeanType {
    CLASS_LOADING,
    COMPILATION,
    GARBAGE_COLLECTOR,
    MEMORY_MANAGER,
    MEMORY,
    MEMORY_POOL("CollectionUsageThresholdSupported",
            "UsageThresholdSupported",
            "Valid"),
    OPERATING_SYSTEM,
    RUNTIME,
    THREAD("AllThreadIds",
            "CurrentThreadCpuTimeSupported",
            "ThreadContentionMonitoringEnabled",
            "ThreadContentionMonitoringSupported",
            "ThreadCpuTimeEnabled",
            "ThreadCpuTimeSupported");

    private final Set<String> attributeNames;

    /**
     * With no arguments the varargs array is empty, giving an empty set, so most constants filter
     * nothing; the wrapper makes the set reject changes.
     */
    private MXBeanType(String... attributeNames) {
        this.attributeNames = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(attributeNames)));
    }

    public Set<String> getAttributeNames() {
        return attributeNames;
    }
}
