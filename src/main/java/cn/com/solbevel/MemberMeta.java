/*
 * A named function that also carries an optional access scope. The shorter constructor passes null
 * for that scope, so getAccessScope can return null and callers must check the result.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

public class MemberMeta extends NamedFunction {
   @Nullable
   private final AccessScope extra;

   public MemberMeta(Language2 language, String methodName, String methodUID, TypeRef declaredReturnType, TypeRef[] declaredParamTypes, ModifierSet origin, boolean variadic) {
      this(language, methodName, methodUID, declaredReturnType, declaredParamTypes, origin, variadic, (AccessScope)null);
   }

   public MemberMeta(Language2 language, String methodName, String methodUID, TypeRef declaredReturnType, TypeRef[] declaredParamTypes, ModifierSet origin, boolean variadic, AccessScope extra) {
      super(language, methodName, methodUID, declaredReturnType, declaredParamTypes, origin, variadic);
      // Stored as given and final, so the scope cannot change after construction.
      this.extra = extra;
   }

   @Nullable
   public AccessScope getAccessScope() {
      return this.extra;
   }
}
