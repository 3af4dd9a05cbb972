package cn.com.solbevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method; nothing reads it at run time.
 */
@Target(ElementType.METHOD)
public @interface Marker2 {
}
