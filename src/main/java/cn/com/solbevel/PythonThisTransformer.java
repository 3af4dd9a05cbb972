package cn.com.solbevel;

class PythonThisTransformer extends DefaultNodeVisitor<Void, Void> {

    boolean changed = false;


    @Override
    public Void visit(FunctionCall call, Void data) {
        // An already transformed call is skipped, and its children are not visited again.
        if (call.getObjectAttribute(PythonThisFeature.transformedKey) != null)
            return null;

        // Children are visited first, so inner calls are rewritten before this one.
        super.visit(call, data);
        Object parent = call.getEnclosingNode();

        // The rewrite happens only for this chain: a FieldAccessExpr named as the Python language,
        // then PointerType, then FieldAccessExpr, then a PointerType whose pointed type Python does
        // not accept. Any other shape leaves the call unchanged.
        if (parent != null && parent instanceof FieldAccessExpr) {
            FieldAccessExpr fieldAccess = (FieldAccessExpr) parent;
            if (!fieldAccess.getReferencedName().equals(Language2.PYTHON.getName()))
                return null;
            parent = fieldAccess.getReceiver();
            if (!(parent instanceof PointerType))
                return null;
            parent = ((PointerType) parent).getPointedType();
            if (!(parent instanceof FieldAccessExpr))
                return null;
            parent = ((FieldAccessExpr) parent).getReceiver();
            if (!(parent instanceof PointerType))
                return null;
            ResolvedType type = ((PointerType) parent).getPointedType();
            if (Language2.PYTHON.accepts(type.getResolvedType()))
                return null;
            // A hooked copy of the pointed type is inserted at argument index 1, using the next
            // id.
            call.insertArgument(1,
                    DataflowUtils.hookExpression(call.getEnclosingStatement(), type.copy(),
                            "~t~this", PythonThisFeature.thisIdCounter.getAndIncrement(), false));
            call.setObjectAttribute(PythonThisFeature.transformedKey, true);
            changed = true;
        }
        return null;
    }


}
