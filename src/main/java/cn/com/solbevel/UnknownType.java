/*
 * A shared field named "~unknown~" of unknown type, with no binding; the private constructor
 * leaves INSTANCE as the only instance.
 */
package cn.com.solbevel;

public class UnknownType extends FieldMeta {
   @Override
   public ClassDescriptor getBinding() {
      return null;
   }

   private UnknownType() {
      super(UnknownTypeMeta.ensureSuperTypes(), "~unknown~", TypeRef.UNKNOWN, ModifierSet.EMPTY);
   }

   public static final UnknownType INSTANCE = new UnknownType();
}
