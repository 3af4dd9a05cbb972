/*
 * Carries data about one call argument: a receiver kind, a minimum size, an offset, the caller and
 * callee descriptors, a caller location, and a map of integer constants keyed by integer. It is a
 * plain mutable bean; only getArgSize derives a value, by resolving the receiver kind against the
 * callee.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Map;

public class CallArgInfo implements Serializable {
   private ReceiverKind argSpec;
   private int minSize;
   /**
    * Starts at 0, so an offset that setOffset never set reads as zero.
    */
   private int offset = 0;
   private FunctionDescriptor caller;
   private SourceLocation callerName;
   private FunctionDescriptor callee;
   private Map<Integer, IntegerConstant> intArgs;


   @Override
   public String toString() {
      // Reads the caller and callee names directly, so it throws NullPointerException if either
      // descriptor was never set.
      return "{ arg" + this.argSpec + ", minSize = " + this.minSize + ", offset = " + this.offset + ", caller = " + this.caller.getDisplayName() + ", callee = " + this.callee.getDisplayName() + ", intArgs = " + this.intArgs;
   }

   public int getArgSize() {
      try {
         // The size is whatever index indexOfKind reports for argSpec within the callee.
         return ReceiverKind.indexOfKind(this.callee, this.argSpec);
      } catch (ReceiverException e) {
         // A kind that cannot be resolved for this callee is logged at fine level and reported as
         // 0 instead of being thrown, so callers see the same value as a real zero.
         ProjectLogger.fine(20497, new Object[]{this.argSpec, this.callee.getDisplayName()});
         return 0;
      }
   }


   public ReceiverKind getArgSpec() {
      return this.argSpec;
   }

   public void setArgSpec(ReceiverKind argSpec) {
      this.argSpec = argSpec;
   }

   public int getMinSize() {
      return this.minSize;
   }

   public void setMinSize(int minSize) {
      this.minSize = minSize;
   }

   public int getOffset() {
      return this.offset;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public FunctionDescriptor getCaller() {
      return this.caller;
   }

   public void setCaller(FunctionDescriptor caller) {
      this.caller = caller;
   }

   public SourceLocation getCallerName() {
      return this.callerName;
   }

   public void setCallerName(SourceLocation callerName) {
      this.callerName = callerName;
   }

   public FunctionDescriptor getCallee() {
      return this.callee;
   }

   public void setCallee(FunctionDescriptor callee) {
      this.callee = callee;
   }

   public Map<Integer, IntegerConstant> getIntArgs() {
      return this.intArgs;
   }

   public void setIntArgs(Map<Integer, IntegerConstant> intArgs) {
      this.intArgs = intArgs;
   }
}
