/*
 * A function-call node whose call data is a ModuleRef, created in initFields, that holds at most
 * one AlternativeCall module. getValue, setValue and the type-argument list view all read or write
 * that single module, under the node's own lock. Copies are built from this node, then given its
 * raw name and value, and then its remaining state and attributes.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

public class ValueHolderNode extends FunctionCall {
    public ValueHolderNode() {
    }

    public ValueHolderNode(LocationInfo parent) {
        super(parent);
    }

    public ValueHolderNode(FunctionCall fun) {
        super(fun);
    }

    public synchronized AlternativeCall getValue() {
        return this.adjustDiscardName().getModule();
    }

    public synchronized void setValue(AlternativeCall name) {
        this.adjustDiscardName().setModule(name);
        this.notifyChanged();
    }

    @Override
    public synchronized List<ResolutionTarget> initialize() {
        // Exposes the module as a one-element list, or returns null when no module is set.
        return this.adjustDiscardName().getModule() != null ? Lists.newArrayList(new ResolutionTarget[]{this.adjustDiscardName().getModule()}) : null;
    }

    @Override
    public synchronized void setTypeArguments(List<ResolutionTarget> resolved) {
        // null clears the module. A one-element list replaces it only if the element is an
        // AlternativeCall. Any other input leaves the module unchanged, yet a change is still
        // signalled.
        if (resolved == null) {
            this.adjustDiscardName().setModule(null);
        } else if (resolved.size() == 1) {
            ResolutionTarget resolved2 = resolved.iterator().next();
            if (resolved2 instanceof AlternativeCall) {
                this.adjustDiscardName().setModule((AlternativeCall)resolved2);
            }
        }
        this.notifyChanged();
    }

    @Override
    public FunctionCall copyCall() {
        // The value is copied before copyTo and copyAttributesTo run.
        ValueHolderNode copy = new ValueHolderNode(this);
        copy.setName(this.getRawName());
        copy.setValue(this.getValue());
        this.copyTo(copy);
        this.copyAttributesTo(copy);
        return copy;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
        return visitor.visit(this, data);
    }

    @Override
    protected void initFields() {
        this.callData = new ModuleRef();
    }

    /**
     * Returns callData cast to ModuleRef. The same object is returned by getCallDataRef and
     * getInfo.
     */
    public ModuleRef adjustDiscardName() {
        return (ModuleRef)this.callData;
    }

    /**
     * Replaces the call data without signalling a change, unlike setValue.
     */
    public void setState(ModuleRef state) {
        this.callData = state;
    }

    @Override
    public Object clone() {
        return this.copyCall();
    }

    @Override
    public ProgramNode copyNode() {
        return this.copyCall();
    }

    @Override
    public ResolvedType copy() {
        return this.copyCall();
    }

    @Override
    public FunctionCallData getCallDataRef() {
        return this.adjustDiscardName();
    }

    @Override
    public AstAttributes getInfo() {
        return this.adjustDiscardName();
    }
}
