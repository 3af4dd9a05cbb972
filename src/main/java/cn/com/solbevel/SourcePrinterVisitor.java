/*
 * Writes a compact text form of program nodes into one StringBuilder by dispatching through the
 * visit overloads. Each visit appends its own marker text, recurses into child nodes with the same
 * visitor and context, and returns null. The builder is the only state, and output accumulates in
 * call order. Many markers are wrapped in colons, such as :new:, :=:, :block: or :return:.
 * Variables and types are resolved to canonical or table names, and names treated as temporary are
 * suppressed or replaced.
 */
package cn.com.solbevel;

import java.util.List;

class SourcePrinterVisitor extends DefaultNodeVisitor<Object, Object> {
    private final StringBuilder builder;

    public SourcePrinterVisitor(StringBuilder builder) {
        this.builder = builder;
    }

    protected void append(String str) {
        this.builder.append(str);
    }

    /**
     * Appends the strings in array order with no separator.
     */
    protected void appendAll(String[] strs) {
        for (int i = 0; i < strs.length; i++)
            append(strs[i]);
    }

    /**
     * Writes :new:, then the owner type, then one [] for each flag not covered by a child, then
     * each child, and () when there are no children. For example, flags 2 with one child gives
     * :new:T[] followed by that child. With more children than flags, no [] is written.
     */
    @Override
    public Object visit(NestedNode e, Object context) {
        append(":new:");
        CompositeNode t = e.getOwner();
        if (t.isDefined()) {
            append(t.getTypeName());
        } else {
            appendMarked(t.getValueType());
        }
        List<ResolvedType> args = e.getChildren();

        for (int i = 0; i < t.getFlags() - args.size(); i++) {
            append("[]");
        }
        for (ResolvedType arg : args) {
            arg.accept(this, context);
        }
        if (e.getChildren().isEmpty()) {
            append("()");
        }
        return null;
    }

    /**
     * For example, target x and value 1 give x:=:1;.
     */
    @Override
    public Object visit(Assignment e, Object context) {
        e.getTarget().accept(this, context);
        append(":=:");
        e.getValue().accept(this, context);
        append(";");
        return null;
    }

    @Override
    public Object visit(Block block, Object context) {
        // Only the marker is written; statements inside the block are not visited.
        append(":block:");
        return null;
    }

    @Override
    public Object visit(SingleChildBlock e, Object context) {
        // Children are printed back to back with no separator, followed by one semicolon.
        e.acceptChildren(this, context);
        append(";");
        return null;
    }

    @Override
    public Object visit(ClassDecl e, Object context) {
        append(e.getFullName());
        return null;
    }

    @Override
    public Object visit(CompilationUnit model, Object context) {
        // The file's hash code is written for the unit, so the text depends on that object's
        // hashCode.
        append(Integer.toString(model.getFile().hashCode()));
        return null;
    }

    @Override
    public Object visit(Binding2 e, Object context) {
        e.acceptChildren(this, context);
        append(";");
        return null;
    }

    /**
     * The bracket holds the name node only when the symbol scope is known and a name node exists.
     * For example, receiver r gives [T](r):.:f, and without a receiver it is just [T]f.
     */
    @Override
    public Object visit(FieldAccessExpr e, Object context) {
        append("[");
        if ((e.getSymbolScope().isUnknown()) || (e.getNameNode() == null))
            append("UnknownType");
        else
            e.getNameNode().accept(this, context);
        append("]");
        if (e.getReceiver() != null) {
            append("(");
            e.getReceiver().accept(this, context);
            append(")");
            append(":.:");
        }
        append(e.getReferencedName());
        return null;
    }

    @Override
    public Object visit(FieldDecl e, Object context) {
        // The handler text, name node and class name are joined without separators, then a
        // semicolon is added.
        append(e.getHandler().toString());
        e.getNameNode().accept(this, context);
        append(e.getClassName());
        append(";");
        return null;
    }

    @Override
    public Object visit(FunRefExpr e, Object context) {
        // Only the arrow and the referenced name are written; no receiver or arguments appear.
        append("->");
        append(e.getReferencedName());
        return null;
    }

    /**
     * A named call prints the resolved function's name, falling back to the raw name when
     * resolution gives null. An unnamed call prints the enclosing node in parentheses after -->.
     * Arguments are separated by commas, so a named call f with a and b gives ->f(a,b).
     */
    @Override
    public Object visit(FunctionCall e, Object context) {
        if (e.hasName()) {
            append("->");
            FunctionDescriptor fd = e.resolveFunction();
            append(fd != null ? fd.getName() : e.getRawName());
        } else {
            append("-->");
            append("(");
            e.getEnclosingNode().accept(this, context);
            append(")");
        }
        append("(");
        List<Expression> exprs = e.getArguments();
        for (int i = 0; i < exprs.size(); i++) {
            Expression expr = exprs.get(i);
            expr.accept(this, context);
            if (i + 1 < exprs.size()) {
                append(",");
            }
        }
        append(")");
        return null;
    }

    /**
     * Each parameter is printed through its scope node. A static declaration adds ..., preceded by
     * a comma only when parameters exist, so two parameters give (p1,p2,...); and none give
     * (...);.
     */
    @Override
    public Object visit(FunDecl e, Object context) {
        append(e.getHandler().toString());
        e.getNameNode().accept(this, context);
        append(e.resolveFunMeta().getName());
        append("(");
        List<VariableDeclaration> children = e.getNestedDecls();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).getScope().accept(this, context);

            if (i < children.size() - 1) {
                append(",");
            }
        }
        if (e.isStatic()) {
            if (!children.isEmpty())
                append(",");
            append("...");
        }
        append(");");
        return null;
    }

    @Override
    public Object visit(LabelNode e, Object context) {
        append("goto " + e.getLabel());
        return null;
    }

    /**
     * Prints if( and the initialize() result when it is non-null; when it is null the output is
     * just if();.
     */
    @Override
    public Object visit(PairNode e, Object context) {
        append("if(");
        if (e.initialize() != null)
            e.initialize().accept(this, context);
        append(");");
        return null;
    }

    /**
     * Strings and chars are escaped and quoted. Booleans and null use the colon form, such as
     * :true: and :null:. Numbers use the Java toString form, and class literals get .class
     * appended.
     */
    @Override
    public Object visit(LiteralExpression e, Object context) {
        LiteralKind kind = e.kind();
        switch (kind) {
        case STRING:
            append('"' + ExpressionNames.escapeJava(e.getText()) + '"');
            break;
        case CHAR:
            append('\'' + ExpressionNames.escape(Character.toString(e.charValue()), true) + '\'');
            break;
        case BOOLEAN:
            append(":" + Boolean.toString(e.booleanValue()) + ":");
            break;
        case INT:
            append(Integer.toString(e.intValue()));
            break;
        case LONG:
            append(Long.toString(e.longValue()));
            break;
        case FLOAT:
            append(Float.toString(e.floatValue()));
            break;
        case DOUBLE:
            append(Double.toString(e.doubleValue()));
            break;
        case NULL:
            append(":null:");
            break;
        case CLASS:
            append(e.getText() + ".class");
            break;
        default:
            assert false;
        }
        return null;
    }

    @Override
    public Object visit(EmptyList e, Object context) {
        append(":noop:");
        return null;
    }

    /**
     * When isConstant holds, the symbol comes before the operand, as in (-x). Otherwise operand,
     * symbol and alternate are written in that order, as in (a+b).
     */
    @Override
    public Object visit(UnaryNode e, Object context) {
        append("(");
        if (e.isConstant()) {
            append(e.getSymbol().getText());
            e.getOperand().accept(this, context);
        } else {
            e.getOperand().accept(this, context);
            append(e.getSymbol().getText());
            e.getAlternate().accept(this, context);
        }
        append(")");

        return null;
    }

    @Override
    public Object visit(TerminalStatement e, Object context) {
        append(":return:");

        // A non-null context replaces the children and is written after a space through its
        // toString. Children are visited only when the context is null, and they receive null.
        if (context != null) {
            append(" " + context);
        } else {
            e.acceptChildren(this, null);
        }
        append(";");
        return null;
    }

    /**
     * After the handler text, a defined type is named through the primary NameTable lookup, with
     * temporary names replaced by anon_type. A container prints its source and its wrapped types
     * in parentheses, and any other type prints its value type in colon form. Then :*: is added
     * getKind() times and [] getFlags() times, so kind 1 and flags 2 end in :*:[][].
     */
    @Override
    public Object visit(CompositeNode t, Object context) {
        append(t.getHandler().toString());
        if (t.isDefined()) {
            String definedName = NameTable.getPrimaryContext().lookupType(t.getTypeName(), t.getSymbolScope())
                    .getName();
            if (ExpressionNames.isTempName(definedName))
                definedName = "anon_type";
            append(definedName);
        } else if (t.isContainer()) {
            t.getSource().accept(this, context);
            append("(");
            // A container type must be a ContainerTypeNode, otherwise this cast throws
            // ClassCastException.
            List definedLists = ((ContainerTypeNode) t).getWrappedList();
            for (int i = 0; i < definedLists.size(); i++) {
                ((CompositeNode) definedLists.get(i)).accept(this, context);
                if (i < definedLists.size() - 1) {
                    append(",");
                }
            }
            append(")");
        } else {
            appendMarked(t.getValueType());
        }

        for (int i = 0; i < t.getKind(); i++) {
            append(":*:");
        }
        for (int i = 0; i < t.getFlags(); i++) {
            append("[]");
        }
        return null;
    }

    /**
     * A non-temporary canonical declaration prints its name. For a temporary declaration, the
     * terminal value of its SSA version is printed instead, but only if that value lies in another
     * statement. Nothing is written in that case, or when no version or value is found.
     */
    @Override
    public Object visit(VarNode t, Object context) {
        VariableDeclaration decl = t.getVarDecl();
        VariableDeclaration canon = CanonicalResolver.findCanonicalDecl(decl);
        if (canon != null && !canon.isTemporary()) {
            append(canon.getName());
        } else if (decl.isTemporary()) {
            SsaVariable version = SsaFlowUtil.resolveExprVersion(t);
            if (version != null) {
                ResolvedType value = SsaFlowUtil.findTerminalValue(version);
                if ((value != null) && (value.getEnclosingStatement() != t.getEnclosingStatement())) {
                    value.accept(this, context);
                }
            }
        }
        return null;
    }

    @Override
    public Object visit(VariableDeclaration e, Object context) {
        VariableDeclaration node = CanonicalResolver.findCanonicalDecl(e);
        // Canonical names recognised as temporary are left out, so such a declaration prints
        // nothing.
        if (!ExpressionNames.isTempName(node.getName()))
            append(node.getName());
        return null;
    }

    /**
     * Same shape as the if form: while(, the initialize() result when it is non-null, then );.
     */
    @Override
    public Object visit(Link e, Object context) {
        append("while(");
        if (e.initialize() != null) {
            e.initialize().accept(this, context);
        }
        append(");");
        return null;
    }

    /**
     * Both overloads wrap the value's string form in colons, so a value printing as X gives :X:.
     */
    protected final void appendMarked(ModifierSet m) {
        append(":" + m + ":");
    }

    protected final void appendMarked(DataType dt) {
        append(":" + dt + ":");
    }
}
