/*
 * Abstract base for program nodes that have a computed type and may carry two optional cast nodes,
 * an explicit type cast and a generated one, each kept as a serializable attribute under its own
 * key. Subclasses supply computeType and copy; getResolvedType asks for the non-strict type, and
 * the inherited copy methods route to copy. Value sets and call targets are not computed here but
 * passed on to ExpressionValueAnalyzer and CallTargetResolver, with null entries removed when
 * complete is false.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public abstract class ResolvedType extends ProgramNode {
    /**
     * The two keys keep the explicit and generated casts apart, so each group of has, get, set and
     * clear methods touches only its own attribute.
     */
    private static final SerialTagged<CompositeNode> typeCastKey = new SerialTagged<>(Marker.TYPE_CAST);
    private static final SerialTagged<CompositeNode> generatedTypeCastKey = new SerialTagged<>(Marker.GENERATED_TYPE_CAST);

    public ResolvedType() {
    }

    public ResolvedType(LocationInfo scope) {
        super(scope);
    }

    public final TypeRef getResolvedType() {
        // Non-strict, so a subclass can let an explicit cast decide the result, as PointerType
        // does.
        return computeType(false);
    }

    public abstract TypeRef computeType(boolean z);

    @Marker2
    public boolean hasTypeCast() {
        if (getSerializableAttribute(typeCastKey) != null) {
            return true;
        }
        return false;
    }

    @Nullable
    public CompositeNode getTypeCast() {
        return getSerializableAttribute(typeCastKey);
    }

    public void clearTypeCast() {
        removeSerializableAttribute(typeCastKey);
    }

    public void setTypeCast(CompositeNode node) {
        // The cast node is made a child of this node before it is stored.
        node.attachToParent(this);
        setSerializableAttribute(typeCastKey, node);
    }

    public boolean hasGeneratedTypeCast() {
        if (getSerializableAttribute(generatedTypeCastKey) != null) {
            return true;
        }
        return false;
    }

    public CompositeNode getGeneratedTypeCast() {
        return getSerializableAttribute(generatedTypeCastKey);
    }

    public void clearGeneratedTypeCast() {
        removeSerializableAttribute(generatedTypeCastKey);
    }

    public void setGeneratedTypeCast(CompositeNode node) {
        node.attachToParent(this);
        setSerializableAttribute(generatedTypeCastKey, node);
    }

    public abstract ResolvedType copy();

    // Replaces the casts carried over to the copy with copies owned by it.
    @Override
    protected void copyAttributesTo(ProgramNode node) {
        super.copyAttributesTo(node);
        // The casts are read from the target after super has copied the attributes.
        CompositeNode tc = ((ResolvedType) node).getTypeCast();
        CompositeNode gtc = ((ResolvedType) node).getGeneratedTypeCast();
        if (tc != null) {
            ((ResolvedType) node).setTypeCast(tc.copy());
        }
        if (gtc != null) {
            ((ResolvedType) node).setGeneratedTypeCast(gtc.copy());
        }
    }

    public ConstValue getTypeSet() {
        return ExpressionValueAnalyzer.resolveValue(this);
    }

    public ConstValue getTypeSetFor(ElementPath qualifiedSymbol) {
        return ExpressionValueAnalyzer.resolveValueIn(this, qualifiedSymbol);
    }

    public Set<ConstValue> getReachableTypes(boolean complete) {
        Set<ConstValue> types = ExpressionValueAnalyzer.resolveValueSetFlag(this, complete);
        // When complete is false the null entry is dropped from the returned set; with true it is
        // kept.
        if (!complete) {
            types.remove(null);
        }
        return types;
    }

    public Set<ConstValue> getReachableTypesFor(ElementPath qualifiedSymbol, boolean complete) {
        Set<ConstValue> types = ExpressionValueAnalyzer.resolveValueSetIn(this, qualifiedSymbol, complete);
        if (!complete) {
            types.remove(null);
        }
        return types;
    }

    public Set<TypeRef> getPossibleValues(boolean complete) {
        Set<TypeRef> bindings = null;
        Set<ReceiverType> targets = CallTargetResolver.resolveTargetsStrict(this, complete);
        if (!complete) {
            targets.remove(null);
        }
        if (targets != null) {
            bindings = new HashSet<>();
            // Each target maps to its type, and a null target maps to a null entry, which can only
            // occur when complete is true.
            for (ReceiverType target : targets) {
                if (target == null) {
                    bindings.add(null);
                } else {
                    bindings.add(target.getType());
                }
            }
        }
        return bindings;
    }

    public Set<ReceiverType> getDefinitionSet(boolean complete) {
        Set<ReceiverType> targets = CallTargetResolver.resolveTargetsStrict(this, complete);
        if (!complete) {
            targets.remove(null);
        }
        return targets;
    }

    public Set<ConstValue> getAllReachableTypes() {
        return getReachableTypes(true);
    }

    /**
     * Defaults here: not simple, and getMaybeType has no type to give.
     */
    public boolean isSimple() {
        return false;
    }

    public TypeRef getMaybeType() {
        return null;
    }

    @Override
    public ProgramNode copyNode() {
        return copy();
    }

    @Override
    public Object clone() {
        return copy();
    }
}
