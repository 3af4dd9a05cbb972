/*
 * Properties view over a defaults table whose string lookups come back trimmed.
 */
package cn.com.solbevel;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 资源属性封装
 */
class TrimmingProperties extends Properties {
    TrimmingProperties(Properties properties) {
        super(properties);
    }

    @Override  // java.util.Properties
    @Nullable
    public String getProperty(String valueName) {
        String string = super.getProperty(valueName);
        // A value of "  8080 " is returned as "8080"; a missing key stays null.
        return string == null ? null : string.trim();
    }

    public void putAllProperties(@NotNull Properties properties) {
        // Copies the entries into this table itself, where they take precedence over the defaults
        // passed to the constructor.
        putAll(properties);
    }
}
