/*
 * Walks an expression tree for a DefinitionVisitor and reports nodes back to it. Pairs and links
 * are walked through the result of initialize(). Assignments are walked through their value only,
 * and calls and value holders through their children. Variables, field accesses, pointer types,
 * array types and indexed accesses go straight to visitDeclaration and are not descended into.
 */
package cn.com.solbevel;

/**
 * 定义的访问者
 */
class DelegatingVisitor extends DefaultNodeVisitor<Void, Void> {
    private final DefinitionVisitor owner;

    public DelegatingVisitor(DefinitionVisitor owner) {
        this.owner = owner;
    }

    @Override
    public Void visit(PairNode pair, Void unused) {
        pair.initialize().accept(this, unused);
        return null;
    }

    @Override
    public Void visit(Link link, Void unused) {
        link.initialize().accept(this, unused);
        return null;
    }

    @Override
    public Void visit(Assignment assignment, Void unused) {
        // Visits the value side only; DefinitionVisitor.accept hands the target to visitDefinition.
        assignment.getValue().accept(this, unused);
        return null;
    }

    @Override
    public Void visit(FunctionCall call, Void unused) {
        call.acceptChildren(this, unused);

        // Because the children are walked first, the owner learns of the call only after any
        // declarations inside its arguments.
        this.owner.visitLeaf(call);

        return null;
    }

    @Override
    public Void visit(ValueHolderNode holder, Void unused) {
        holder.acceptChildren(this, unused);

        return null;
    }

    @Override
    public Void visit(VarNode variable, Void unused) {
        this.owner.visitDeclaration(variable);

        return null;
    }

    @Override
    public Void visit(FieldAccessExpr access, Void unused) {
        this.owner.visitDeclaration(access);

        return null;
    }

    @Override
    public Void visit(PointerType pointer, Void unused) {
        this.owner.visitDeclaration(pointer);

        return null;
    }

    @Override
    public Void visit(ArrayTypeNode arrayType, Void unused) {
        this.owner.visitDeclaration(arrayType);

        return null;
    }

    @Override
    public Void visit(IndexedAccess indexed, Void unused) {
        this.owner.visitDeclaration(indexed);

        return null;
    }
}
