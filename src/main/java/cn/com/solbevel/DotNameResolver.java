/*
 * Resolves a type to its namespace name plus a trailing dot, so namespace a.b yields "a.b.".
 */
package cn.com.solbevel;

class DotNameResolver
  implements NameResolver
{
  public String resolveName(TypeMeta symbol)
  {
    String name = symbol.getNamespace().getName();
    return name + '.'; } 
}
