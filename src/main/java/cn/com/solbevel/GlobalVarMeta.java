/*
 * Wraps a global variable symbol as metadata and forwards its names, type, scope, modifier queries
 * and kind to that symbol. Modifiers are read-only through this view: adding or removing them
 * throws. The wrapped symbol is transient, so it is persisted only through writeState and
 * readState, which place it after the superclass state.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GlobalVarMeta extends AbstractConstantHolder implements Language, SymbolMeta {
   /**
    * Default serialization skips this transient field, so writeState writes it by hand and
    * readState restores it.
    */
   private transient GlobalVarSymbol target;

   public GlobalVarMeta(GlobalVarSymbol entSymbol) {
      Profiler.trackObject(this, "GlobalVarMeta");
      this.target = entSymbol;
   }

   @Override
   public String getDisplayName() {
      return target.getDisplayName();
   }

   @Override
   public String getSourceName() {
      // Globals report no source name through this view.
      return null;
   }

   public SourceLocation getLocation() {
      return target.getScope();
   }

   @Override
   public TypeRef getType() {
      return target.getType();
   }

   @Override
   public TypeMeta getOuterType() {
      return null;
   }

   @Override
   public String getFullName() {
      return target.getFullName();
   }

   @Override
   public String getAltName() {
      return target.getAltName();
   }

   @Override
   public ScopedName getNamespace() {
      return target.getNamespace();
   }

   @Override
   public void addModifiers(Modifier... modifiers) {
      // Modifier changes must go to the wrapped symbol itself; this view rejects them.
      throw new UnsupportedOperationException();
   }

   @Override
   public void removeModifiers(Modifier... modifiers) {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean hasModifiers(Modifier... modifiers) {
      return target.hasModifiers(modifiers);
   }

   @Override
   public ModifierSet getHandler() {
      return target.getHandler();
   }

   @Override
   public Kind getKind() {
      return target.getKind();
   }

   @Override
   public Language2 getLanguage() {
      // The language is taken from the namespace of the symbol's namespace, so the symbol must
      // have a non-null namespace.
      return target.getNamespace().getNamespace();
   }

   @Override
   public String toString() {
      return "{" + target.getDisplayName() + "}";
   }

   @Override
   public void writeState(ObjectOutputStream objectOutputStream) throws IOException {
      super.writeState(objectOutputStream);
      // Written after the superclass state; readState reads in the same order, so the cast of the
      // next object read matches.
      objectOutputStream.writeObject(this.target);
   }

   @Override
   public void readState(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
      super.readState(objectInputStream);
      this.target = (GlobalVarSymbol)objectInputStream.readObject();
   }

   public GlobalVarSymbol getTarget() {
      return this.target;
   }

   public void setTarget(GlobalVarSymbol target) {
      this.target = target;
   }

    @Override
    public AbstractSourceLocation locate() {
       // Resolves to the wrapped symbol's scope, the same value getLocation returns.
       return this.getLocation();
    }

}
