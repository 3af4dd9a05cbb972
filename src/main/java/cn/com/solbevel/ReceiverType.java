/*
 * A possible runtime type of a call receiver: a TypeRef plus the exact flag that CallTargetFinder
 * reads. Both fields take part in equality and hashing. ANY and NONE wrap TypeRef.ANY and
 * TypeRef.EMPTY.
 */
package cn.com.solbevel;

import java.io.Serializable;

public class ReceiverType implements Serializable {
   public static final ReceiverType ANY;
   public static final ReceiverType NONE;
   private TypeRef type;
   private boolean exact;

   /**
    * Receivers built from a type alone are exact.
    */
   public ReceiverType(TypeRef type) {
      this.type = type;
      this.exact = true;
   }

   public ReceiverType(TypeMeta type) {
      this(TypeRef.of(type));
   }

   public ReceiverType(TypeRef type, boolean exact) {
      this.type = type;
      this.exact = exact;
   }

   public TypeMeta getTypeMeta() {
      // Null when no TypeRef is set.
      return this.type == null?null:this.type.getTypeMeta();
   }

   public TypeRef getType() {
      return this.type;
   }

   public void setType(TypeRef type) {
      this.type = type;
   }

   public boolean isExact() {
      return this.exact;
   }

   public void setExact(boolean exact) {
      this.exact = exact;
   }

   /**
    * Hashes both fields, matching equals, so changing either field after storing the object in a
    * hash-based collection moves its hash.
    */
   @Override
   public int hashCode() {
      int prime = 31;
      int result = 1;
      result = prime * result + (this.exact?1231:1237);
      result = prime * result + (this.type == null?0:this.type.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj == null) {
         return false;
      } else if(this.getClass() != obj.getClass()) {
         return false;
      } else {
         ReceiverType other = (ReceiverType)obj;
         if(this.exact != other.exact) {
            return false;
         } else {
            if(this.type == null) {
               if(other.type != null) {
                  return false;
               }
            } else if(!this.type.equals(other.type)) {
               return false;
            }

            return true;
         }
      }
   }

   static {
      ANY = new ReceiverType(TypeRef.ANY);
      NONE = new ReceiverType(TypeRef.EMPTY);
   }
}
