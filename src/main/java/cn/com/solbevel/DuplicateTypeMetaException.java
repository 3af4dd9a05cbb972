/*
 * Checked exception that carries the type already registered under a name, for buildOrExisting to
 * return.
 */
package cn.com.solbevel;

public class DuplicateTypeMetaException extends Exception {
   private TypeMeta existing;

   public TypeMeta getExisting() {
      return this.existing;
   }

   public DuplicateTypeMetaException(String msg, TypeMeta t) {
      super(msg);
      this.existing = t;
   }
}
