/*
 * Serialized instead of the immutable default list; on reading, it resolves to the current
 * ElementList default.
 */
package cn.com.solbevel;

import java.io.Serializable;

class EmptyListProxy implements Serializable {

    private static final long serialVersionUID = 1550067671614729007L;

    @SuppressWarnings({"MethodOverloadsMethodOfSuperclass"})
    private Object readResolve() {
        return ElementList.defaultList;
    }
}
