/*
 * Checked exception that carries the functions already registered under a unique name, so callers
 * can use those instead of a new one.
 */
package cn.com.solbevel;

public class DuplicateFunMetaException extends Exception {
   private FluentList<FunctionDescriptor> existing;

   public DuplicateFunMetaException(String msg, FluentList<FunctionDescriptor> existing) {
      super(msg);
      this.existing = existing;
   }

   public FluentList<FunctionDescriptor> getExisting() {
      return this.existing;
   }
}
