/*
 * Describes the singleton of a class as a constant holder. Almost every query is answered from the
 * wrapped TypeMeta classifier, while the TypeRule owner is only stored and returned. It reports
 * itself as a variable with no outer type. Its modifiers are read-only through this object,
 * because add and remove throw.
 */
package cn.com.solbevel;

public class SingletonDescriptor
    extends AbstractConstantHolder
{
    private final TypeMeta classifier;

    private final TypeRule owner;

    /**
     * Registers the new object with Profiler under SingletonMeta before the fields are stored.
     */
    public SingletonDescriptor(TypeMeta classifier, TypeRule owner)
    {
        Profiler.trackObject(this, "SingletonMeta");
        this.classifier = classifier;
        this.owner = owner;
    }


    public String getDisplayName()
    {
        return this.classifier.getDisplayName() ;
    }


    public String getQualifiedName()
    {
        return this.classifier.getSourceName() ;
    }


    public TypeMeta getClassifier()
    {
        return this.classifier;
    }


    public SourceLocation getDeclarationPointer()
    {
        return this.classifier.getLocation();
    }


    public TypeRef getType()
    {
        return TypeRef.of(this.classifier);
    }


    public TypeMeta getOuterType()
    {
        return null;
    }


    public String getClassName()
    {
        return this.classifier.getFullName();
    }


    public String getDescriptorName()
    {
        return this.classifier.getAltName();
    }


    /**
     * The type kind is derived from the classifier's language through ScopedName.of.
     */
    public ScopedName getTypeKind()
    {
        return ScopedName.of(this.classifier.getLanguage());
    }


    public void add(Modifier... flags)
    {
        throw new UnsupportedOperationException();
    }


    public void remove(Modifier... flags)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Delegates to the classifier, so the result reflects the class's own modifiers.
     */
    public boolean contains(Modifier... flags)
    {
        return this.classifier.hasModifiers(flags);
    }


    public ModifierSet getModifierFlags()
    {
        return this.classifier.getHandler();
    }


    public Kind getKind()
    {
        return Kind.VARIABLE;
    }


    public Language2 getLanguage()
    {
        return this.classifier.getLanguage();
    }


    public TypeRule getRule()
    {
        return this.owner;
    }


    /**
     * Drops a function from the members; true when it was one of them.
     */
    public synchronized boolean removeFunction(FunctionDescriptor function)
    {
        // Membership is read before removal, so the result reports whether the function was a
        // member beforehand. The method is synchronized, so the check and the removal run together
        // under this object's lock.
        boolean member = hasMember(function);
        removeMember(function);
        return member;
    }


    public String toString()
    {
        return "{" + this.classifier.getDisplayName() + ".singleton}";
    }


    /**
     * Same location as getDeclarationPointer, returned as an AbstractSourceLocation.
     */
    public AbstractSourceLocation getDeclaration()
    {
        return getDeclarationPointer();
    }
}
