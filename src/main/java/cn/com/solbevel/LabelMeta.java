/*
 * Describes a code label by its name and its source location. Identity depends on the location
 * alone: equals uses isSameLocation, hashCode uses the location hash, and compareTo orders by
 * class name first, then by location. The label name serves as the full, simple and display name,
 * and there is no type, namespace or alternate name.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

public class LabelMeta implements Language {
   private SourceLocation location;
   private String labelName;

   public LabelMeta(SourceLocation location, String labelName) {
      this.location = location;
      this.labelName = labelName;
   }

   public SourceLocation getLocation() {
      return this.location;
   }

   @Override
   public String getFullName() {
      return this.labelName;
   }

   @Override
   public String getAltName() {
      return null;
   }

   @Override
   public String getSimpleName() {
      return this.getFullName();
   }

   public String getLabelName() {
      return this.labelName;
   }

   @Override
   public String getDisplayName() {
      return this.labelName;
   }

   @Override
   public String getSourceName() {
      return null;
   }

   @Override
   public TypeRef getType() {
      return null;
   }

   @Override
   public TypeMeta getOuterType() {
      return null;
   }

   @Override
   public String toString() {
      return "Label: " + this.getFullName() + " at: " + this.location;
   }

   @Override
   public ScopedName getNamespace() {
      return null;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         LabelMeta labelMeta = (LabelMeta)o;
         // Two labels at the same location are equal even when their names differ.
         return this.location.isSameLocation(labelMeta.location);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes the location alone, so it ignores the name just as equals does.
      return this.location.hashCode();
   }

   @Override
   public int compareTo(@NotNull Object o) {
      if (this == o) {
         return 0;
      } else {
         int c = 0;
         // Comparing class names first keeps objects of different classes apart; the cast below is
         // reached only when the class names match.
         c = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1);
         if (c != 0) {
            return c;
         } else {
            // Equal locations fall through to 0, which agrees with equals.
            c = CompareUtils.compare(this.location, ((LabelMeta)o).location, 1);
            if (c != 0) {
               return c;
            } else {
               return 0;
            }
         }
      }
   }

   @Override
   public Kind getKind() {
      return Kind.LABEL;
   }


   @Override
   public Language2 getLanguage() {
      assert false;

      return Language2.CPP;
   }

    @Override
    public AbstractSourceLocation locate() {
       return this.getLocation();
    }

}
