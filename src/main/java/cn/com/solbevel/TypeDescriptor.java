/*
 * A serializable, comparable type pattern that can test a TypeRef per language.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface TypeDescriptor extends Serializable, Comparable<TypeDescriptor> {

    boolean matches(TypeRef type , Language2 language);
}
