/*
 * Models a class type as its owning symbol plus a list of type arguments. Substitution rebuilds
 * the type from bindings, and conversion turns it into a TypeArgument. Equality compares the owner
 * and the full argument list, while hashing uses the owner alone.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassTypeModel extends BaseType {

    /**
     * Decides equality, hashing, printing and the source name, so two models with the same owner
     * differ only by their arguments.
     */
    public final ClassSymbol owner;

    public final List<TypeArgument> typeArgs;

    /**
     * The arguments are copied into a new list, and null gives an empty list, so typeArgs is never
     * null.
     */
    public ClassTypeModel(ClassSymbol owner, List<TypeArgument> typeArgs) {
        this.owner = owner;
        this.typeArgs = new ArrayList<>();
        if (typeArgs != null) {
            this.typeArgs.addAll(typeArgs);
        }
    }

    @Override
    public TypeArgument toArgument() {
        // Builds the argument from the owner's package name and this model's current argument
        // list.
        return TypeArgument.ofParameterized(this.owner.getPackageName(), this.typeArgs);
    }

    /**
     * Only arguments whose name has a binding are carried over, each keeping its original array
     * dimension. The result is interned.
     */
    @Override
    public TypeModel substitute(Map<String, TypeModel> params) {
        List<TypeArgument> newTypeArgs = new ArrayList<>();
        if (this.typeArgs != null)
            for (TypeArgument arg : this.typeArgs) {
                // Example: with params {T -> X}, arguments [T[], U] give a one-element list
                // holding X's argument with dimension 1, and U is dropped.
                if (params.containsKey(arg.getName())) {
                    TypeArgument newArg = params.get(arg.getName()).toArgument();
                    // The dimension is copied from the old argument, so a binding such as T -> X
                    // still yields X[] where T[] was written.
                    newArg.setArrayDimension(arg.getArrayDimension());
                    newTypeArgs.add(newArg);
                }
            }
        return ofParameterized(this.owner, newTypeArgs);
    }

    @Override
    public String toString() {
        // Prints only the owner, so different parameterizations of one class print the same.
        return this.owner.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact runtime class, so an instance of a subclass never equals a plain
        // ClassTypeModel.
        if (o != null && getClass().equals(o.getClass()))
            return sameAs((ClassTypeModel) o);
        return false;
    }

    public boolean sameAs(ClassTypeModel other) {
        // Equal argument lists are checked first, then the owners; a null list on one side only
        // gives false.
        return ((this.typeArgs == null && other.typeArgs == null) || (this.typeArgs != null && this.typeArgs.equals(other.typeArgs))) ? this.owner.equals(other.owner) : false;
    }

    /**
     * Uses only the owner, so different parameterizations of one class share a hash. Equals tells
     * them apart by their arguments.
     */
    @Override
    public int hashCode() {
        return this.owner.hashCode() + 65536;
    }

    public ClassTypeModel asClassType() {
        return this;
    }

    @Override
    public String toSourceString() {
        return this.owner.getBinaryName();
    }

    @Override
    public TypeModel getElementType() {
        // A class type is its own element type here.
        return asClassType();
    }
}
