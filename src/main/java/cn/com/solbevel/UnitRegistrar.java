/*
 * Visits a function's nodes for CompilationUnit, attaching annotation environments to each
 * variable declaration before default handling.
 */
package cn.com.solbevel;

class UnitRegistrar extends DefaultNodeVisitor<CompilationUnit, Void> {
    @Override
    public Void visit(VariableDeclaration var, CompilationUnit arg) {
        CompilationUnit.attachSets(arg, var);
        super.accept((ProgramNode) var, arg);
        return null;
    }
}
