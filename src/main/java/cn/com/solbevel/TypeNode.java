/*
 * Holds one type reference in the syntax tree in one of three shapes: a named type with typeName
 * set, a resolved type with resolvedType set, or, when both are null, either a placeholder whose
 * children are the owner and type arguments or a bare symbol node with no children. isPlaceholder
 * and hasSymbolNode tell the last two apart only by whether children exist. Array sizes are stored
 * as expression statements per dimension and read back as literal integers. Copies go through the
 * protected copy constructor, which cloneNode pairs with cloneAllChildren for the children.
 */
package cn.com.solbevel;

import java.util.Arrays;

/**
 * A type as written in the Java-style tree: a type name or a primitive type, with its array
 * dimensions and pointer level. A placeholder (no name and no primitive type) stands for a generic
 * instantiation: its first child is the owner type and the other children are the type arguments.
 */
public class TypeNode extends SyntaxNode {

    /** The type of what could not be typed. */
    public static final TypeNode UNKNOWN_TYPE = new TypeNode();

    /**
     * Source name of the type; when set, isPlaceholder and hasSymbolNode are both false.
     */
    private String typeName;
    /**
     * Type already resolved; like typeName, any non-null value rules out the placeholder and
     * symbol-node shapes.
     */
    private DataType resolvedType;
    private boolean qualified;
    private boolean typeVariable;
    /**
     * Count of array brackets, kept apart from dimensionSpecs, which holds only the dimensions
     * given a size through setDimensionSpec.
     */
    private int arrayDimensions;
    private int pointerLevel;
    /**
     * Starts as NORMAL, so a new node is not a wildcard until setWildcardKind changes it.
     */
    private BoundKind wildcardKind = BoundKind.NORMAL;
    /**
     * Indexed by dimension; null until setDimensionSpec is first called, and may hold null gaps
     * for dimensions without a size.
     */
    private ExpressionStatement[] dimensionSpecs;

    public TypeNode() {
    }

    public TypeNode(LocationInfo scope) {
        super(scope);
    }

    public TypeNode(String typeName) {
        this.typeName = typeName;
    }

    public TypeNode(DataType resolvedType) {
        this.resolvedType = resolvedType;
    }

    /**
     * Copies every field but no children. dimensionSpecs is assigned by reference, so the copy and
     * this node hold the same array until setDimensionSpec grows one of them.
     */
    protected TypeNode(TypeNode other) {
        super(other);
        this.typeName = other.typeName;
        this.resolvedType = other.resolvedType;
        this.qualified = other.qualified;
        this.typeVariable = other.typeVariable;
        this.arrayDimensions = other.arrayDimensions;
        this.pointerLevel = other.pointerLevel;
        this.wildcardKind = other.wildcardKind;
        this.dimensionSpecs = other.dimensionSpecs;
    }

    public boolean hasTypeName() {
        return typeName != null;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean hasResolvedType() {
        return resolvedType != null;
    }

    public DataType getResolvedType() {
        return resolvedType;
    }

    public void setResolvedType(DataType resolvedType) {
        this.resolvedType = resolvedType;
    }

    public boolean isQualified() {
        return qualified;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public void setTypeVariable(boolean typeVariable) {
        this.typeVariable = typeVariable;
    }

    public int getArrayDimensions() {
        return arrayDimensions;
    }

    public void setArrayDimensions(int arrayDimensions) {
        this.arrayDimensions = arrayDimensions;
    }

    public int getPointerLevel() {
        return pointerLevel;
    }

    public void setPointerLevel(int pointerLevel) {
        this.pointerLevel = pointerLevel;
    }

    public BoundKind getWildcardKind() {
        return wildcardKind;
    }

    public void setWildcardKind(BoundKind wildcardKind) {
        this.wildcardKind = wildcardKind;
    }

    /** NORMAL is a plain type; every other kind is a wildcard type argument. */
    public boolean hasWildcard() {
        return wildcardKind != BoundKind.NORMAL;
    }

    /** The size written for one array dimension, held by an expression statement. */
    public void setDimensionSpec(int dimension, ExpressionStatement spec) {
        // Grows the array to dimension + 1 entries, padding with null; e.g. with no array yet and
        // dimension 2 the result is [null, null, spec]. A negative dimension throws.
        if (dimensionSpecs == null || dimensionSpecs.length <= dimension) {
            dimensionSpecs = Arrays.copyOf(dimensionSpecs == null ? new ExpressionStatement[0] : dimensionSpecs, dimension + 1);
        }
        dimensionSpecs[dimension] = spec;
    }

    /**
     * The size of each array dimension, -1 where no literal size is written; null when no
     * dimension has a size.
     */
    public int[] getTypeArgumentIndices() {
        if (dimensionSpecs == null) {
            return null;
        }
        int[] sizes = new int[dimensionSpecs.length];
        for (int i = 0; i < sizes.length; i++) {
            // A missing spec, a non-literal expression, or a literal whose getNumber is null each
            // give -1; e.g. specs for new int[3][n] give [3, -1].
            AnnotatedNode size = dimensionSpecs[i] == null ? null : dimensionSpecs[i].getExpression();
            Number number = size instanceof LiteralNode ? ((LiteralNode) size).getNumber() : null;
            // intValue truncates a non-integer number, so a literal 2.5 would give 2.
            sizes[i] = number != null ? number.intValue() : -1;
        }
        return sizes;
    }

    public boolean isPlaceholder() {
        return typeName == null && resolvedType == null && hasChildren();
    }

    public TypeNode getOwnerType() {
        // Only meaningful on a placeholder; the cast throws ClassCastException if child 0 is not a
        // TypeNode.
        return (TypeNode) getChild(0);
    }

    public TypeNode[] getSubTypes() {
        // Every child after the owner, in order. With no children the size is -1 and creating the
        // array throws, so call this only on a placeholder.
        TypeNode[] result = new TypeNode[countChildren() - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = (TypeNode) getChild(i + 1);
        }
        return result;
    }

    /** True while the type is still a name node to be resolved. */
    public boolean hasSymbolNode() {
        // Same null test as isPlaceholder but requiring no children, so the two are never true
        // together.
        return typeName == null && resolvedType == null && !hasChildren();
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode newParent) {
        // Field values come from the copy constructor; copyFieldsTo then receives the copy
        // together with newParent, and children are handled separately by cloneChildren.
        TypeNode copy = new TypeNode(this);
        copyFieldsTo(newParent, copy);
        return copy;
    }

    @Override
    protected void cloneChildren(SyntaxNode newParent) {
        cloneAllChildren(newParent);
    }

    @Override
    public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg) {
        // Double dispatch to the visitor's TypeNode overload.
        return visitor.visit(this, arg);
    }
}
