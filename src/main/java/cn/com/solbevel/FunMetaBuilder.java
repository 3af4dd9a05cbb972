/*
 * Gathers a function's owner, name, return type, parameters, modifiers and body details, then
 * registers it. build qualifies the name by the owner and creates a FunctionDescriptor. It adds it
 * to the primary name table and to the owner, or throws DuplicateFunMetaException when the
 * qualified name is taken. buildOrExisting and getFunMeta turn that exception into the functions
 * already there.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FunMetaBuilder {
   private final TypeMeta owner;
   private final String name;
   private final TypeRef returnType;
   private final List<TypeRef> paramTypes;
   private cn.com.solbevel.util.SourceFileBase summary;
   private SourceLocation body;
   private boolean varargs;
   private ModifierSet modifiers;

   public TypeMeta getOwner() {
      return this.owner;
   }

   public String getName() {
      return this.name;
   }

   public TypeRef getReturnType() {
      return this.returnType;
   }

   public List<TypeRef> getParamTypes() {
      return this.paramTypes;
   }

   /**
    * The array includes the leading receiver pointer added by the constructor.
    */
   public TypeRef[] getParamArray() {
      return this.paramTypes.toArray(new TypeRef[this.paramTypes.size()]);
   }

   public ModifierSet getModifiers() {
      return this.modifiers;
   }

   /**
    * Replaces the field with the current set extended by the given modifiers, starting from public
    * and virtual.
    */
   public void addModifiers(Modifier... modifiers) {
      this.modifiers = this.modifiers.with(modifiers);
   }

   public boolean isVarargs() {
      return this.varargs;
   }

   public void setVarargs(boolean varargs) {
      this.varargs = varargs;
   }

   public SourceLocation getBody() {
      return this.body;
   }

   public void setBody(SourceLocation body) {
      this.body = body;
   }

   public cn.com.solbevel.util.SourceFileBase getSummary() {
      return this.summary;
   }

   public void setSummary(cn.com.solbevel.util.SourceFileBase summary) {
      this.summary = summary;
   }

   /**
    * Defaults are public and virtual, not varargs, with no body or summary. Parameter 0 is always
    * the owner's type as a pointer, so one addParamType call yields two parameters: the owner
    * pointer first.
    */
   public FunMetaBuilder(TypeMeta owner, String name, TypeRef returnType) {
      this.summary = null;
      this.body = null;
      this.varargs = false;
      this.modifiers = new ModifierSet(Modifier.PUBLIC, Modifier.VIRTUAL);
      this.owner = owner;
      this.name = name;
      this.returnType = returnType;
      this.paramTypes = new ArrayList();
      this.paramTypes.add(owner.getType().toPointer());
   }

   public void addParamType(TypeRef type) {
      this.paramTypes.add(type);
   }

   /**
    * Looks up name exactly as given, unlike build, which qualifies it by the owner first. It is
    * true when at least one function is registered in the type's language.
    */
   public static boolean hasFunMeta(TypeMeta type, String name) {
      FluentList funs = NameTable.getPrimaryContext().lookupFuns(type.getLanguage(), name);
      return funs != null && !funs.isEmpty();
   }

   public FunctionDescriptor build() {
      try {
         String uniqueName = DataflowUtils.qualifyName(this.getOwner(), this.getName());
         // Holding funLock across the lookup and addFun makes check-and-add atomic for all code
         // using that lock, so one unique name is never registered twice this way.
         synchronized(NameTable.funLock) {
            FluentList existing = NameTable.getPrimaryContext().lookupFuns(this.owner.getLanguage(), uniqueName);
            if(existing != null && !existing.isEmpty()) {
               throw new DuplicateFunMetaException("Error creating FunMeta. A FunMeta of the given unique name already exists in the name table.", existing);
            } else {
               FunctionDescriptor result = new FunctionDescriptor(this.getOwner(), uniqueName, this.getName(), this.getReturnType(), null, this.getParamArray(), this.getModifiers(), this.isVarargs(), this.getBody(), this.getSummary());
               FunctionDescriptor funMeta = NameTable.getPrimaryContext().addFun(result);
               // The descriptor that addFun returns is the one attached to the owner and returned.
               this.getOwner().addMethod(funMeta);
               return funMeta;
            }
         }
      } catch (Throwable t) {
         // Rethrows the throwable unchanged, including the undeclared checked
         // DuplicateFunMetaException, without wrapping it.
         throw rethrow(t);
      }
   }

   public FluentList<FunctionDescriptor> buildOrExisting() {
      try {
         // build() throws DuplicateFunMetaException without declaring it
         if(false) {
            throw (DuplicateFunMetaException) null;
         }
         // Yields a one-element list with the new function or, on a duplicate, the whole existing
         // list.
         return (new FluentArrayList()).singleton(this.build());
      } catch (DuplicateFunMetaException e) {
         return e.getExisting();
      }
   }

   public FunctionDescriptor getFunMeta() {
      // On a duplicate this is the first existing function.
      return this.buildOrExisting().get(0);
   }

   // rethrows any throwable without it having to be declared
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
