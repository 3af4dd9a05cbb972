/*
 * Serializable scope marker, comparable with other scopes, used to qualify names.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface Scope extends Serializable, Comparable<Scope> {
}
