/*
 * Serializable Ref over a Declaration, adding node info and a location.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface SerializableRef<T extends Declaration> extends Ref<T>, Serializable {

    Language getNodeInfo();

    SourceLocation getMode();

}
