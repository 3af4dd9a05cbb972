/*
 * ClassType over a set of TypeMeta definitions. Equality, hashing and printing use only the defs
 * set, not the single definition passed to the super constructor. The set can also be expanded
 * into one pointer type per definition.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.StringJoiner;

@JSONType(includes = {"defs"})
public class IntersectionType
    extends ClassType
{
    private PersistentSet<TypeMeta> defs;

    public IntersectionType()
    {
    }

    public PersistentSet<TypeMeta> getDefs()
    {
        return this.defs;
    }


    public void setDefs(PersistentSet<TypeMeta> defs)
    {
        this.defs = defs;
    }




    // The single def becomes the ClassType definition with no type arguments; defs holds the full
    // set that equality and hashing use.
    public IntersectionType(TypeMeta def, PersistentSet<TypeMeta> defs)
    {
        super(def);
        this.defs = defs;
    }


    public int hashCode()
    {
        return this.defs.hashCode();
    }


    public boolean equals(Object obj)
    {
        if (obj == null || !getClass().equals(obj.getClass()))
            return false;
        return isSameMulti((IntersectionType) obj);
    }

    public boolean isSameMulti(IntersectionType other)
    {
        return this.defs.equals(other.defs);
    }


    public String toString()
    {
        StringJoiner joiner = new StringJoiner(", ", "Multi(", ")");

        // Prints as Multi(A, B), following the set's iteration order.
        for (TypeMeta def : this.defs)
        {
            joiner.add(def.toString());
        }
        return joiner.toString();
    }

    public PersistentSet<TypeRef> getExpandedTypes()
    {
        // each definition becomes a pointer to its class type
        PersistentSet types = PersistentSet.empty();
        // Starts from the empty set and keeps the result of plus on each pass, adding one
        // PointerTypeRef per definition.
        for (TypeMeta def : this.defs)
        {
            types = types.plus(new PointerTypeRef(new ClassType(def)));
        }
        return types;
    }
}
