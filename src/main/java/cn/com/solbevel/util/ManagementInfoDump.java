/*
 * Writes a text report of the JVM's platform management beans, one section for each MXBeanType the
 * caller selects. dump visits the categories in a fixed order, dumpBeans writes a header and loops
 * over each bean, and dumpBean prints the bean's name and sorted attributes, plus per-thread CPU
 * and user times for the thread bean. collectAttributes reads values either through a
 * DynamicMBean's attribute info or through public no-argument getters, and collectValue turns each
 * value into a string or drops it. isDisabled gates the whole output and isDetailed controls
 * attribute filtering.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;

public class ManagementInfoDump {

    // Hard-wired to "true", so dump() writes nothing.
    public static boolean isDisabled() {
        String disabled = "true";
        return disabled != null && !"false".equalsIgnoreCase(disabled);
    }

    /**
     * Uses the same test as isDisabled: anything other than null or a case-insensitive "false"
     * counts as on. With "false" here, dumpBean drops each type's listed attribute names and the
     * per-thread attribute lines.
     */
    private static boolean isDetailed() {
        String detailed = "false";
        return detailed != null && !"false".equalsIgnoreCase(detailed);
    }

    /**
     * Builds the report in memory and returns an empty string whenever dump writes nothing.
     */
    public static String dumpToString(EnumSet<MXBeanType> set) {
        StringWriter stringWriter = new StringWriter();
        dump(set, stringWriter);
        return stringWriter.toString();
    }

    public static void dump(EnumSet<MXBeanType> set, Writer writer) {
        if (isDisabled()) {
            return;
        }

        IndentingPrintWriter printWriter = new IndentingPrintWriter(writer);
        // Single beans are wrapped in singleton lists so every category goes through the same
        // list-based dumpBeans path; sections appear in this code order, and dumpBeans skips any
        // type not in set.
        dumpBeans(set, MXBeanType.CLASS_LOADING, Collections.singletonList(ManagementFactory.getClassLoadingMXBean()), ClassLoadingMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.COMPILATION, Collections.singletonList(ManagementFactory.getCompilationMXBean()), CompilationMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.GARBAGE_COLLECTOR, ManagementFactory.getGarbageCollectorMXBeans(), GarbageCollectorMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.MEMORY_MANAGER, ManagementFactory.getMemoryManagerMXBeans(), MemoryManagerMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.MEMORY, Collections.singletonList(ManagementFactory.getMemoryMXBean()), MemoryMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.MEMORY_POOL, ManagementFactory.getMemoryPoolMXBeans(), MemoryPoolMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.OPERATING_SYSTEM, Collections.singletonList(ManagementFactory.getOperatingSystemMXBean()), OperatingSystemMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.RUNTIME, Collections.singletonList(ManagementFactory.getRuntimeMXBean()), RuntimeMXBean.class, printWriter);
        dumpBeans(set, MXBeanType.THREAD, Collections.singletonList(ManagementFactory.getThreadMXBean()), ThreadMXBean.class, printWriter);
        // Flushes once, after all the sections have been written.
        printWriter.flush();
    }


    private static <T> void dumpBeans(EnumSet<MXBeanType> set, MXBeanType type, List<T> beans, Class<T> clazz, IndentingPrintWriter writer) {
        if (!set.contains(type)) {
            return;
        }
        // The header is the interface's simple name plus "s", for example
        // "[GarbageCollectorMXBeans]"; an empty bean list leaves only the header.
        writer.println(new StringBuilder().append('[').append(clazz.getSimpleName()).append("s]").toString());
        writer.indent();
        for (T bean : beans) {
            dumpBean(set, type, bean, clazz, writer);
        }
        writer.unindent();
    }

    private static <T> void dumpBean(EnumSet<MXBeanType> set, MXBeanType type, T mxbean, Class<T> clazz, IndentingPrintWriter writer) {
        if (!set.contains(type)) {
            return;
        }
        // A null bean adds nothing; for example, getCompilationMXBean returns null when the JVM
        // has no compilation system.
        if (mxbean == null) {
            return;
        }
        boolean detailed = isDetailed();
        writer.print(new StringBuilder().append(clazz.getSimpleName()).append(": ").toString());
        Map<String, String> attributes = collectAttributes(mxbean);
        // When a Name attribute is present it is printed on the header line, after the type name,
        // and removed so the sorted list does not repeat it.
        if (attributes.containsKey("Name")) {
            writer.print(attributes.remove("Name"));
        }
        if (!detailed) {
            // Removing through keySet() also removes the map entries, so for THREAD the long
            // AllThreadIds array is not printed.
            attributes.keySet().removeAll(type.getAttributeNames());
        }
        writer.println();
        writer.indent();
        // HashMap order is unspecified, so the keys are copied and sorted to give stable
        // alphabetical output.
        ArrayList<String> order = new ArrayList<String>(attributes.keySet());
        Collections.sort(order);
        for (String attName : order) {
            writer.println(new StringBuilder().append(attName).append(": ").append(attributes.get(attName)).toString());
        }
        if (mxbean instanceof ThreadMXBean) {
            ThreadMXBean tmxbean = CompareUtils.cast(mxbean);
            for (long tid : tmxbean.getAllThreadIds()) {
                // A depth of 0 asks for no stack trace; a null ThreadInfo means the thread is no
                // longer alive, so it is skipped.
                ThreadInfo tinfo = tmxbean.getThreadInfo(tid, 0);
                if (tinfo != null) {
                    writer.println(new StringBuilder().append("Thread ").append(tid).append(" [").append(tinfo.getThreadName()).append("]").toString());
                    writer.indent();
                    try {
                        // Where the JVM has no thread CPU-time support this throws
                        // UnsupportedOperationException and the line is omitted; when measurement
                        // is disabled it returns -1, which is printed.
                        writer.println(new StringBuilder().append("ThreadCpuTime: ").append(tmxbean.getThreadCpuTime(tid)).toString());
                    } catch (UnsupportedOperationException e) {
                    }
                    try {
                        writer.println(new StringBuilder().append("ThreadUserTime: ").append(tmxbean.getThreadUserTime(tid)).toString());
                    } catch (UnsupportedOperationException e) {
                    }
                    if (detailed) {
                        Map<String, String> tAtts = collectAttributes(tinfo);
                        // ThreadName is already shown in the "Thread id [name]" line.
                        tAtts.remove("ThreadName");
                        ArrayList<String> tOrder = new ArrayList<String>(tAtts.keySet());
                        Collections.sort(tOrder);
                        for (String attName : tOrder) {
                            writer.println(new StringBuilder().append(attName).append(": ").append(tAtts.get(attName)).toString());
                        }
                    }
                    // Balances the per-thread indent before the next thread; the unindent below it
                    // balances the indent made after the header line.
                    writer.unindent();
                }
            }
        }
        writer.unindent();
    }


    /**
     * Adds at most one string entry under name; null values and value types not handled below add
     * nothing, so a missing key means the value was not printable.
     */
    private static void collectValue(Map<String, String> map, String name, Object value) {
        if (value == null) {
            return;
        }
        Class<?> clazz = value.getClass();
        if (clazz.isPrimitive() || isSimpleType(clazz)) {
            map.put(name, value.toString());
        } else if (clazz.isArray()) {
            String arrayString = null;
            Class<?> componentClazz = clazz.getComponentType();
            // Arrays of simple types have object components and can be printed through an Object[]
            // cast. Primitive component types fall to the else chain, because each needs its own
            // Arrays.toString overload; for example, long[] {1, 2} becomes "[1, 2]".
            if (isSimpleType(componentClazz)) {
                arrayString = Arrays.toString((Object[]) value);
            } else {
                if (componentClazz == Long.TYPE) {
                    arrayString = Arrays.toString((long[]) value);
                } else if (componentClazz == Integer.TYPE) {
                    arrayString = Arrays.toString((int[]) value);
                } else if (componentClazz == Boolean.TYPE) {
                    arrayString = Arrays.toString((boolean[]) value);
                } else if (componentClazz == Short.TYPE) {
                    arrayString = Arrays.toString((short[]) value);
                } else if (componentClazz == Character.TYPE) {
                    arrayString = Arrays.toString((char[]) value);
                } else if (componentClazz == Byte.TYPE) {
                    arrayString = Arrays.toString((byte[]) value);
                } else if (componentClazz == Double.TYPE) {
                    arrayString = Arrays.toString((double[]) value);
                } else if (componentClazz == Float.TYPE) {
                    arrayString = Arrays.toString((float[]) value);
                }
            }
            // Arrays of any other element type leave arrayString null and add no entry.
            if (arrayString != null) {
                map.put(name, arrayString);
            }
        } else if (value instanceof CompositeData) {
            CompositeData cdata = (CompositeData) value;
            CompositeType cType = cdata.getCompositeType();
            StringBuilder builder = new StringBuilder();
            Set<?> keys = cType.keySet();
            for (Object keyObject : keys) {
                if (keyObject instanceof String) {
                    String key = (String) keyObject;
                    Object valObj;
                    if ((valObj = cdata.get(key)) != null) {
                        Class<?> valClazz = valObj.getClass();
                        if (!isSimpleType(valClazz)) {
                            continue;
                        }
                        builder.append(key);
                        builder.append(" = ");
                        builder.append(valObj.toString());
                        builder.append(' ');
                    }
                }
            }
            // If no key qualifies, no entry is added.
            if (builder.length() > 0) {
                map.put(name, builder.toString());
            }
        }
    }

    @SuppressWarnings("restriction")
    private static Map<String, String> collectAttributes(Object managementBean) {
        Map<String, String> map = new HashMap<String, String>();
        // Reads each attribute on its own; an exception from one attribute skips only that
        // attribute.
        if (managementBean instanceof DynamicMBean) {
            DynamicMBean dynBean = CompareUtils.cast(managementBean);
            MBeanAttributeInfo[] attrs;
            for (MBeanAttributeInfo attInfo : attrs = dynBean.getMBeanInfo().getAttributes()) {
                try {
                    collectValue(map, attInfo.getName(), dynBean.getAttribute(attInfo.getName()));
                } catch (Exception e) {
                }
            }
        } else {
            Class<?> clazz = managementBean.getClass();
            // Calling methods declared by a non-public class through reflection throws
            // IllegalAccessException here, so for such classes the directly implemented public
            // interfaces are scanned instead.
            Class<?>[] scanClasses = (Modifier.isPublic(clazz.getModifiers())) ? new Class<?>[]{clazz} : clazz.getInterfaces();
            for (Class<?> scanClass : scanClasses) {
                for (Method method : scanClass.getMethods()) {
                    String name;
                    // The name is the method name minus its prefix: getHeapMemoryUsage gives
                    // "HeapMemoryUsage" and isVerbose gives "Verbose". Object.getClass also
                    // matches and gives "Class", but a Class value is not a simple type, so
                    // collectValue drops it. The first getter found for a name wins.
                    if ((method.getName().startsWith("get") || method.getName().startsWith("is")) && method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers()) && !map.containsKey(name = method.getName().substring(method.getName().startsWith("is") ? 2 : 3))) {
                        collectValue(map, name, invokeGetter(managementBean, method));
                    }
                }

            }
        }
        return map;
    }

    @SuppressWarnings("rawtypes")
    private static boolean isSimpleType(Class clazz) {
        return clazz == String.class || clazz == MemoryType.class || clazz == MemoryUsage.class || clazz == Integer.class || clazz == Long.class || clazz == Short.class || clazz == Byte.class || clazz == Double.class || clazz == Float.class || clazz == Character.class || clazz == Boolean.class;
    }

    /**
     * Returns null on failure, which collectValue treats as absent; only access failures are
     * logged, at fine level, while exceptions thrown by the getter itself are dropped silently.
     */
    private static Object invokeGetter(Object managementBean, Method getter) {
        try {
            return getter.invoke(managementBean);
        } catch (IllegalAccessException e) {
            ProjectLogger.fine(new StringBuilder().append("Unexpected exception invoking method ").append(getter).toString(), e);
        } catch (InvocationTargetException e) {
        }
        return null;
    }

    /**
     * Private, since the class offers only static methods.
     */
    private ManagementInfoDump() {
        super();
    }
}
