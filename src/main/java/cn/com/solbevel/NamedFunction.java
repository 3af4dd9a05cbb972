/*
 * A FunctionDescriptor scoped to a language namespace through ScopedName.of rather than to a
 * declaring type; the constructor forwards the name, ordinal, return and parameter types,
 * modifiers and variadic flag, and passes null for the remaining superclass arguments.
 */
package cn.com.solbevel;

public class NamedFunction extends FunctionDescriptor {

    public NamedFunction(final Language2 namespace,
                         final String name,
                         final String ordinal,
                         final TypeRef returnType,
                         final TypeRef[] paramTypes,
                         final ModifierSet mods,
                         final boolean isVariadic) {
        super(name, ordinal, ScopedName.of(namespace), returnType, null, paramTypes, mods, isVariadic, null, null);
    }
}
