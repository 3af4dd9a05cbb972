/*
 * Holds TypeModels taken from type nodes or class symbols, collapsing duplicates by TypeModel
 * equality. add skips nodes that have a symbol node and types that convert to null or to an
 * unknown type. toArray turns the members back into type nodes; retainNamed narrows the set and
 * findCommonAncestor reduces it to one class.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A set of types deduplicated by TypeModel equality, with each ref mapped to itself. Iteration and
 * toArray order follow the HashMap and are unspecified.
 */
public class TypeSet
{
  private ClassPool symbols;
  private HashMap<TypeModel, TypeModel> entries = null;

  public TypeSet(ClassPool psyms) {
    this.symbols = psyms;
    this.entries = new HashMap();
  }

  public TypeSet(ClassPool psyms, TypeNode type) {
    this.symbols = psyms;
    this.entries = new HashMap();
    if (type != null) {
      add(type);
    }
  }

  public void clear() {
    this.entries.clear();
  }

  public void add(TypeNode typeSpec)
  {
    if (typeSpec.hasSymbolNode()) {
      return;
    }

    TypeModel type = TypeFactory.toType(this.symbols, typeSpec);
    if ((type instanceof UnknownTypeModel)) {
      return;
    }

    if (type == null) {
      return;
    }

    this.entries.put(type, type);
  }

  public void addSymbol(ClassSymbol csym)
  {
    TypeModel type = csym.getType();
    if (type == null) {
      return;
    }

    this.entries.put(type, type);
  }

  /**
   * Converts without add's filters; removing a type that is not present has no effect.
   */
  public void remove(TypeNode typeSpec)
  {
    TypeModel type = TypeFactory.toType(this.symbols, typeSpec);
    this.entries.remove(type);
  }

  public void addAll(TypeSet tset)
  {
    if (tset == null) {
      return;
    }

    for (TypeModel type : tset.entries.values()) {
      this.entries.put(type, type);
    }
  }

  /**
   * tset must not be null.
   */
  public void removeAll(TypeSet tset)
  {
    for (TypeModel type : tset.entries.values()) {
      this.entries.remove(type);
    }
  }

  public int size()
  {
    return this.entries.size();
  }

  public TypeNode[] toArray()
  {
    TypeNode[] typeSpecs = new TypeNode[this.entries.size()];
    int n = 0;
    for (TypeModel type : this.entries.values()) {
      typeSpecs[(n++)] = TypeFactory.toTypeSpec(type);
    }
    return typeSpecs;
  }

  /**
   * Keeps class types whose source string equals typeName, plus every int, long, double or float
   * primitive whatever typeName is. For example, {Foo, Bar, int, boolean} with "Foo" leaves {Foo,
   * int}.
   */
  public void retainNamed(String typeName)
  {
    HashMap<TypeModel, TypeModel> newEntries = new HashMap();
    int n = 0;
    for (TypeModel type : this.entries.values()) {
      if (((type instanceof ClassTypeModel)) && (type.toSourceString().equals(typeName)))
      {
        newEntries.put(type, type);
      }
      else if ((type instanceof PrimitiveType)) {
        PrimitiveType ntype = (PrimitiveType)type;
        DataType typeKind = ntype.kind;
        switch (typeKind) {
        case INT:
        case LONG:
        case DOUBLE:
        case FLOAT:
          newEntries.put(type, type);
          break;
        default:
          break;
        }
      }
      n++;
    }
    this.entries = newEntries;
  }

  /**
   * Returns the deepest class every member descends from, or null when the set is empty, a type is
   * unnamed or unknown, or the first type's chain has several supertypes. The first type leads
   * the chain, so map order decides which chain is checked.
   */
  public ClassSymbol findCommonAncestor()
  {
    if (this.entries.size() < 1) {
      return null;
    }
    if (this.entries.size() == 1) {
      // A single entry is looked up by name without the unnamed check, so the result can be null.
      ClassSymbol ret = null;
      ret = this.symbols.findClass(toArray()[0].getTypeName());
      return ret;
    }
    TypeNode[] tarray = toArray();
    for (int i = 0; i < tarray.length; i++) {
      if (!tarray[i].hasTypeName()) {
        return null;
      }
    }

    ClassSymbol top = null;
    top = this.symbols.findClass(tarray[0].getTypeName());
    if (top == null) {
      return null;
    }
    // typelist runs from the first type, at index 0, up through its single supertypes to the root.
    LinkedList<ClassSymbol> typelist = new LinkedList();
    typelist.add(top);
    ClassSymbol[] bases = top.getSupertypes();
    while ((bases != null) && (bases.length != 0)) {
      if (bases.length > 1) {
        return null;
      }
      top = bases[0];
      typelist.add(top);

      bases = top.getSupertypes();
    }

    int n = 0;
    for (int i = 1; i < tarray.length; i++) {
      ClassSymbol csym = this.symbols.findClass(tarray[i].getTypeName());
      if (csym == null) {
        return null;
      }
      // Each other type must descend from the root of that chain.
      if (!csym.isSubclassOf(typelist.getLast())) {
        return null;
      }

      // n rises to the largest j where csym is not a subclass of typelist[j-1]. With chain [C, B,
      // A] and another type D under B, j=1 fails for C, so n becomes 1 and B is returned.
      for (int j = typelist.size() - 1; j > 0; j--) {
        if ((!csym.isSubclassOf(typelist.get(j - 1))) && (n < j))
        {
          n = j;
        }
      }
    }
    ClassSymbol ret = null;
    ret = typelist.get(n);
    return ret;
  }

  @Override
  public String toString()
  {
    return String.valueOf(this.entries);
  }
}
