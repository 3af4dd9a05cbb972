/*
 * Gathers the names and modifiers of a type and registers it. build looks up the qualified name
 * for the builder's language in the primary name table under NameTable.typeLock. Only an
 * UnknownTypeMeta answer leads to a new TypeMeta being created and added. The full and display
 * names default to pkg + "." + simpleName, and the modifiers to PUBLIC.
 */
package cn.com.solbevel;

public class TypeMetaBuilder {
   private final String simpleName;
   private final Language2 language;
   private String fullName;
   private String displayName;
   private ModifierSet modifiers;
   private ScopedName nameSpace;

   public String getSimpleName() {
      return this.simpleName;
   }

   public Language2 getLanguage() {
      return this.language;
   }

   public ScopedName getNameSpace() {
      return this.nameSpace;
   }

   public String getQualifiedName() {
      return this.fullName;
   }

   public void setFullName(String fullName) {
      this.fullName = fullName;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   /**
    * Returns a fresh set and leaves the builder's own modifiers untouched.
    */
   public ModifierSet newModifiers() {
      return new ModifierSet(Modifier.PUBLIC);
   }

   public void addModifiers(Modifier... modifiers) {
      // Extends the current set, which starts as PUBLIC.
      this.modifiers = this.modifiers.with(modifiers);
   }

   public TypeMetaBuilder(String pkg, String simpleName, Language2 language) {
      this.modifiers = ModifierSet.EMPTY;
      this.simpleName = simpleName;
      this.language = language;
      this.nameSpace = ScopedName.of(pkg, language);
      // With pkg "a.b" and simpleName "C", both the full and display names become "a.b.C" until a
      // setter changes them.
      this.fullName = pkg + "." + simpleName;
      this.displayName = this.fullName;
      this.modifiers = new ModifierSet(Modifier.PUBLIC);
   }

   public TypeMeta build() {
      try {
         // The lock keeps lookup and addType together for all code using typeLock.
         synchronized(NameTable.typeLock) {
            TypeMeta existing = NameTable.getPrimaryContext().lookupType(this.getQualifiedName(), this.getLanguage());
            // Only an UnknownTypeMeta result counts as absent. Anything else, including null, is
            // returned as is.
            boolean duplicate = !(existing instanceof UnknownTypeMeta);
            if(duplicate) {
               return existing;
            } else {
               if(duplicate) {
                  throw new DuplicateTypeMetaException("Error adding TypeMeta. TypeMeta with the same name space and simple name already exists.", existing);
               } else {
                  // Reads through the getters, so setFullName and setDisplayName calls made before
                  // build take effect.
                  TypeMeta result = new TypeMeta(this.getQualifiedName(), this.getNameSpace(), this.getSimpleName(), this.getDisplayName(), this.modifiers, this.getLanguage());
                  NameTable.getPrimaryContext().addType(result);
                  return result;
               }
            }
         }
      } catch (Throwable t) {
         // Rethrows the throwable unchanged, without wrapping it.
         throw rethrow(t);
      }
   }

   public TypeMeta buildOrExisting() {
      try {
         // build() throws DuplicateTypeMetaException without declaring it
         if(false) {
            throw (DuplicateTypeMetaException) null;
         }
         return this.build();
      } catch (DuplicateTypeMetaException e) {
         // A DuplicateTypeMetaException from build becomes the type it carries.
         return e.getExisting();
      }
   }

   // rethrows any throwable without it having to be declared
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
