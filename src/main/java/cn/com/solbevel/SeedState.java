/*
 * Analysis state rooted at a global target, either a singleton or a static field descriptor, and
 * independent of call site and context, since getState and withContext return the same object.
 * buildValue turns the target into an access-path value, and mapValue yields the target's
 * container for an unqualified path.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

/**
 * Analysis state anchored at a singleton or a static field.
 */
final class SeedState
extends BaseState {

    /**
     * Scope of the base location; each constructor asserts it is non-null, because equals and
     * mapValue dereference it.
     */
    private final ClassDescriptor target;

    SeedState(AccessPathRef ref) {
        super(ref.base.toLocation(), ref.path);
        this.target = ref.base.getScope();
        assert target != null;
    }

    private SeedState(Location l, ElementPath accessPath) {
        super(l.toLocation(), accessPath);
        this.target = l.getScope();
        assert target != null;
    }

    /**
     * Roots the state at the GLOBALS receiver, using a one-element path that names the singleton,
     * and applies the given access path on top of it.
     */
    private SeedState(SingletonDescriptor target, ElementPath access) {
        super(new ReceiverRef(ReceiverKind.GLOBALS, ElementPath.append(ElementPath.EMPTY, new ValueElement(target))), access);
        this.target = target;
        assert target != null;
    }

    @Override
    public BaseState getState(FunctionCall expr, AliasAnalyzer scope) {
        return this;
    }

    @Override
    protected @Nullable AccessPathRef buildValue(FunctionCall expr, AliasAnalyzer scope, ElementPath accessPath) {
        if (target instanceof SingletonDescriptor) {
            SingletonDescriptor singleton = (SingletonDescriptor) target;
            return new AccessPathRef(new UnitDescriptor(singleton.getClassifier()), accessPath);

        } else if (target instanceof StaticFieldDescriptor) {
            StaticFieldDescriptor f = ((StaticFieldDescriptor)target);
            FieldMeta field = f.getField();

            AccessPathRef value;
            // A ForcedGlobalFieldMeta target is read through a GlobalNode and any other static
            // field through a ValueParameter; a target of neither kind gives null.
            if (target instanceof ForcedGlobalFieldMeta) {
                value = new AccessPathRef(new GlobalNode(field), accessPath);
            } else {
                value = new AccessPathRef(new ValueParameter(field), accessPath);
            }
            return value;

        } else {
            return null;
        }
    }

    @Override
    public ConstValue mapValue(ResolutionTarget target) {

        // This is an identity check, so only the shared ElementPath.EMPTY instance counts as
        // unqualified; any other path yields null.
        if (path == ElementPath.EMPTY) {
            return this.target.getContainer();
        } else {
            return null;
        }
    }

    @Override
    public @NotNull BaseState withContext(ResolutionTarget ctx) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // The superclass check runs first; then the other object must be a SeedState with an equal
        // target, and hashCode mixes the target in the same way.
        if (!super.equals(o)) return false;

        if (!(o instanceof SeedState)) return false;

        SeedState baseState = (SeedState) CompareUtils.cast(o);

        return target.equals(baseState.target);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }
}
