/*
 * Holds one precompiled regular expression in a package-private field.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

public class SensitiveNamePattern {
    Pattern pattern = Pattern.compile("/manager|admin|role|access|price|cost|secret|priv/i");
}
