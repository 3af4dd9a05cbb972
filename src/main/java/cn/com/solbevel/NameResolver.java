/*
 * Strategy that turns a type symbol into the string matched against patterns.
 */
package cn.com.solbevel;

interface NameResolver
{
  public abstract String resolveName(TypeMeta symbol);
}
