/*
 * Builds a FunctionDescriptor that uses the given name for both name arguments, with an INT return
 * type, empty name and type lists, and ModifierSet.EMPTY.
 */
package cn.com.solbevel;

import java.util.Collections;

/**
 * Stands for a function that could not be resolved: it returns int, takes any arguments and has
 * no declaration.
 */
public class IntTypeSymbol extends FunctionDescriptor {

    public IntTypeSymbol(String name, Language2 lang) {
        super(name, name, ScopedName.of(lang), TypeRef.INT, Collections.<String>emptyList(), new TypeRef[0], ModifierSet.EMPTY, true, null, null);
    }
}
