/*
 * Models a call whose callee is an arbitrary expression, stored as the type of a TypeDeclaration
 * call-data object. The callee is child 0, and the inherited arguments follow it shifted up by
 * one. computeType first uses the inherited typing, and only when that gives UNKNOWN does it fall
 * back to the return type of the callee's canonical function type. getName walks the callee's
 * element path to derive a short display name. The four copy entry points all go through
 * adjustDiscardName, which copies the callee through its own copy method.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunCallExpr extends FunctionCall {

    public FunCallExpr(){
        super();
    }

    public FunCallExpr(LocationInfo scp){
        super(scp);
    }

    /**
     * Builds the copy: the callee's copy is attached through rejectNode, so its parent becomes the
     * new node, and then the inherited state and node attributes are copied across.
     */
    public FunCallExpr adjustDiscardName(){
        FunCallExpr nuMF = new FunCallExpr(this);
        ResolvedType cke = this.getEnclosingNode();
        if(cke != null)
            nuMF.rejectNode(cke.copy());
        copyTo(nuMF);copyAttributesTo(nuMF);
        return nuMF;
    }

    @Override
    @NotNull
    public TypeRef computeType(boolean force){
        // Inherited typing wins whenever it gives anything other than UNKNOWN. Otherwise a callee
        // whose canonical type is a FunctionType supplies that type's return type, and any other
        // callee, or none, gives UNKNOWN.
        TypeRef tref = super.computeType(force);
        if(tref != TypeRef.UNKNOWN)
            return tref;

        ResolvedType cke = getEnclosingNode();
        if(cke == null)
            return TypeRef.UNKNOWN;

        TypeRef ckdt = cke.computeType(force).getCanonical();
        if(ckdt instanceof FunctionType){
            return ((FunctionType)ckdt).getReturnType();
        }
        return TypeRef.UNKNOWN;
    }

    /**
     * Sets the callee expression of this call.
     */
    @Override
    public void rejectNode(ResolvedType tn)
    {
        // The previous callee is not detached here; replaceChild does that after calling this.
        this.getCallInfo().setType(tn);
        tn. attachToParent(this);
        this.notifyChanged();
    }

    @Override
    @Nullable
    public FunctionDescriptor resolveFunction(){
        // A language-only scope skips resolution and reports no target.
        if(getSymbolScope().isLanguageOnly())
            return null;

        return super.resolveFunction();

    }

    /**
     * Example: a callee path ending in properties x then run, with name key run, strips run and
     * returns x. If the whole path is stripped, the pair's descriptor raw name is used, or <temp>
     * when there is no descriptor.
     */
    public String getName(){
        ResolvedType root = getEnclosingNode();
        if(!(root instanceof Expression))
            return null;
        // A named variable used as the callee is replaced by its assigned value, so the path comes
        // from that value.
        if(root instanceof VarNode && ((VarNode)root).isNamedVar()){
            root = ((VarNode)root).findAssignedValue();
            if(!(root instanceof Expression))
                return null;
        }

        PathNode sc = ((Expression)root).toPair();
        if(sc == null)
            return null;
        ElementPath fullMultiPart = sc.getPath();
        String tokn = this.getSymbolScope().getNameKey();
        if(tokn == null)
            return null;
        // strip trailing elements until a property with a different name is last
        while(fullMultiPart.size() > 0 && (!(fullMultiPart.last() instanceof PropertyElement) || ((PropertyElement)fullMultiPart.last()).getName().equals(tokn)))
        {
            fullMultiPart = ElementPath.parent(fullMultiPart);
        }
        if(fullMultiPart.size()>0)
        {
            return ((PropertyElement)fullMultiPart.last()).getName();
        }
        if(sc.getDescriptor() == null)
            return "<temp>";
        return sc.getDescriptor().getRawName();
    }

    @Override
    public ResolvedType getEnclosingNode(){
        return getCallInfo().getType();
    }

    @Override
    public int indexOfChild(ProgramNode tree){
        // The callee occupies index 0, so each argument is reported one higher than its place in
        // the argument list.
        if(tree == getCallInfo().getType())
            return 0;
        return super.indexOfArgument((Expression)tree) + 1;
    }

    @Override
    public void replaceChild(ProgramNode a, ProgramNode b){
        if(a == getEnclosingNode())
            rejectNode((ResolvedType)b);
        else
            super.replaceArgument((Expression)a, (Expression)b);
        // Runs after the replacement, so the outgoing node no longer names this call as its
        // parent.
        a.attachToParent(null);
    }

    public boolean isRef(){
        Language2 ne = getSymbolScope();
        // True when the language supports either references or nullable types; isPointer below
        // does the same for pointers or structs.
        if(! ne.supportsRef() && ! ne.supportsNullable())
            return false;
        return true;
    }

    public boolean isConst() {
        return getSymbolScope().supportsConst();
    }

    public boolean isPointer(){
        Language2 ne = getSymbolScope();
        if(! ne.supportsPointers() && ! ne.supportsStructs())
            return false;
        return true;
    }

    @Override
    public int getChildCount(){
        return 1 + super.getChildCount();
    }

    @Override
    public ProgramNode getChild(int i)
{
    // Index 0 is the callee, and index i above that maps to inherited child i - 1. This matches
    // getChildCount, which adds one slot for the callee.
    if(i == 0)
        return getCallInfo().getType();
    return super.getChild(i -1);
}

    @Override
    public <P, R> R accept (NodeVisitor<P,R> visitor, P param){
        return visitor.visit(this, param);
    }


    @Override
    protected void initFields(){
        // getCallInfo casts callData back to TypeDeclaration, so callData must stay of that type;
        // setCallInfo accepts only that type.
        this.callData = new TypeDeclaration();
    }

    public TypeDeclaration getCallInfo(){
        return (TypeDeclaration)callData;
    }

    public void setCallInfo(TypeDeclaration callInfo){
        this.callData = callInfo;
    }

    @Override
    public FunctionCall copyCall(){
       return this.adjustDiscardName();
    }

    @Override
    public Object clone(){
        return this.adjustDiscardName();
    }

    @Override
    public ProgramNode copyNode(){
        return this.adjustDiscardName();
    }

    @Override
    public ResolvedType copy(){
        return this.adjustDiscardName();
    }

    @Override
    public FunctionCallData getCallDataRef(){
        return getCallInfo();
    }
    @Override
    public AstAttributes getInfo(){
        return this.getCallInfo();
    }
}
