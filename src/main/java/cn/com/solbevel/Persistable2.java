/*
 * Marker interface that only extends Serializable and declares no members.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface Persistable2 extends Serializable {
}
