/*
 * Constant-holder view of a static field. Each name, type, location, owner and language query is
 * forwarded to the wrapped FieldMeta, and the kind is reported as FIELD.
 */
package cn.com.solbevel;

public class StaticFieldDescriptor
    extends AbstractConstantHolder
{
    private final FieldMeta field;

    /**
     * Registers the object with Profiler under StaticFieldMeta before the field is stored.
     */
    public StaticFieldDescriptor(FieldMeta field)
    {
        Profiler.trackObject(this, "StaticFieldMeta");
        this.field = field;
    }


    public String getClassName()
    {
        return this.field.getFullName();
    }


    public String getDescriptorName()
    {
        return this.field.getAlternateName();
    }


    /**
     * The display name is the field's qualified name, while getQualifiedName returns its aliased
     * name, so the two methods expose different FieldMeta names.
     */
    public String getDisplayName()
    {
        return this.field.getQualifiedName();
    }


    public String getQualifiedName()
    {
        return this.field.getAliasedName();
    }


    public SourceLocation getFieldPointer()
    {
        return this.field.getDeclarationLocation();
    }


    public TypeRef getType()
    {
        return this.field.getType();
    }


    public TypeMeta getOuterType()
    {
        return this.field.getOwner();
    }


    /**
     * Fields have no type kind, so this returns null.
     */
    public ScopedName getTypeKind()
    {
        return null;
    }


    public FieldMeta getField()
    {
        return this.field;
    }


    public Kind getKind()
    {
        return Kind.FIELD;
    }


    public Language2 getLanguage()
    {
        return this.field.getLanguage();
    }


    public String toString()
    {
        return this.field.toString();
    }


    /**
     * Returns the field's declaration location, the same value as getFieldPointer.
     */
    public AbstractSourceLocation getDeclaration()
    {
        return getFieldPointer();
    }
}
