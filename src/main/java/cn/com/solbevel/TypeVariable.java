/*
 * Type model of a named type variable, identified only by its name. Substitution looks the name up
 * in a map, while rebase and getElementType return the variable itself.
 */
package cn.com.solbevel;

import java.util.Map;

public class TypeVariable extends TypeModel
{
    private String name;

    public TypeVariable(final String name) {
        this.name = name;
    }

    @Override
    public TypeArgument toArgument() {
        return TypeArgument.ofVariable(this.name);
    }

    @Override
    public TypeModel substitute(final Map<String, TypeModel> args) {
        // Checking the key first means a name mapped to null yields null, not this. With args {T →
        // Integer}, T becomes Integer, while U returns itself.
        if (args.containsKey(this.getName())) {
            return args.get(this.getName());
        }
        return this;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Wraps the name in angle brackets, so a variable named T prints as <T>.
        return "<" + this.getName() + ">";
    }

    @Override
    protected TypeModel rebase(final TypeModel table) {
        return this;
    }

    public TypeVariable getSelf() {
        return this;
    }

    @Override
    public boolean equals(final Object that) {
        // Equal only for the exact same class with an equal name, so a subclass instance never
        // equals a plain TypeVariable.
        if (that == null || !this.getClass().equals(that.getClass()) || !this.hasSameName((TypeVariable)that)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Based on the name alone, which keeps it consistent with equals.
        return this.name.hashCode();
    }

    public boolean hasSameName(final TypeVariable owner) {
        return owner.getName().equals(this.getName());
    }

    @Override
    public String toSourceString() {
        return this.toString();
    }

    @Override
    public TypeModel getElementType() {
        return this.getSelf();
    }
}
