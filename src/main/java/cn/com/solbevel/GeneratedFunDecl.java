/*
 * A FunDecl whose attribute record is a FunctionDataImpl, which initFields creates.
 * getGeneratedData, getAttrs and getInfo read it back by casting attrs. The node cannot be copied:
 * copyFun always throws UnsupportedOperationException, and initialize, clone and copyNode all call
 * it.
 */
package cn.com.solbevel;

public class GeneratedFunDecl extends cn.com.solbevel.FunDecl {
    public GeneratedFunDecl() {
    }

    public GeneratedFunDecl(LocationInfo location, Language2 workflow) {
        super(location, workflow);
    }

    /**
     * Any tree copy that reaches a generated declaration fails at this point.
     */
    public GeneratedFunDecl copyFun() {
        throw new UnsupportedOperationException("Cannot clone NSTGeneratedFunDecl");
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P o) {
        return nodeVisitor.visit(this, o);
    }

    protected void initFields() {
        this.attrs = new FunctionDataImpl();
    }

    public FunctionDataImpl getGeneratedData() {
        return (FunctionDataImpl)this.attrs;
    }

    public void setGeneratedData(FunctionDataImpl data) {
        this.attrs = data;
    }

    @Override
    public cn.com.solbevel.FunDecl initialize() {
        return this.copyFun();
    }

    public Object clone() {
        return this.copyFun();
    }

    public ProgramNode copyNode() {
        return this.copyFun();
    }

    @Override
    public FunctionDeclData getAttrs() {
        return this.getGeneratedData();
    }

    public AstAttributes getInfo() {
        return this.getGeneratedData();
    }


}
