package cn.com.solbevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class of symbol metadata; nothing reads it at run time.
 */
@Target(ElementType.TYPE)
public @interface MetaMarker {
}
