/*
 * Rewrites literals cast to a subtype of System.Enum into calls named by BOX_ENUM_MARKER, setting
 * changed whenever it does. checkEnumBoxing traverses a function and returns that flag; each
 * literal reached goes through transformEnumBoxing, which always returns null.
 */
package cn.com.solbevel;

class EnumBoxingTransformer extends DefaultNodeVisitor {

    boolean changed = false;
    final DotnetEnumFeature feature;


    EnumBoxingTransformer(DotnetEnumFeature feature) {
        this.feature = feature;
    }


    public Boolean checkEnumBoxing(FunDecl funDecl, Object data) {
        // generic traversal, not the FunDecl override below
        accept((ProgramNode) funDecl, (Object) null);
        return changed;
    }


    public Boolean transformEnumBoxing(LiteralExpression literal, Object data) {
        // If System.Enum cannot be found, the unknown type sentinel is cached instead, so the
        // lookup is not retried and no literal is ever rewritten.
        if (DotnetEnumFeature.enumBaseType == null) {
            DotnetEnumFeature.enumBaseType = NameTable.getPrimaryContext().lookupType("System.Enum", Language2.CSHARP);
            if (DotnetEnumFeature.enumBaseType == null)
                DotnetEnumFeature.enumBaseType = UnknownTypeMeta.ensureSuperTypes();
        }
        if (DotnetEnumFeature.enumBaseType == UnknownTypeMeta.ensureSuperTypes())
            return null;

        CompositeNode cast = literal.getTypeCast();
        if (cast != null) {
            TypeMeta castType = cast.getFormula().getTypeMeta();
            if (castType != null && castType.isSubtypeOf(DotnetEnumFeature.enumBaseType)) {
                ProjectLogger.severe("Transforming expr: " + literal + " to boxed enum.");
                FunctionCall call = new FunctionCall(literal.getLocation());
                call.setName(DotnetEnumFeature.BOX_ENUM_MARKER);
                // The enclosing statement is read while the literal is still attached to its
                // parent.
                Statement statement = literal.getEnclosingStatement();
                literal.getParent().replaceChild(literal, call);
                // The call's single argument is a hooked copy of the literal's initializer,
                // numbered by the shared boxCounter. The literal's cast is then copied onto the
                // call and cleared from the literal.
                call.setArguments(new Expression[] {
                        DataflowUtils.hookExpression(statement, literal.initialize(), "~t~DOTNET~ENUM~", DotnetEnumFeature.boxCounter++) });
                CompositeNode castType2 = literal.getTypeCast();
                if (castType2 != null)
                    call.setTypeCast(castType2.copy());
                changed = true;
                literal.clearTypeCast();
            }
        }

        return null;
    }


    @Override
    public Object visit(LiteralExpression literal, Object data) {
        return transformEnumBoxing(literal, data);
    }


    @Override
    public Object visit(FunDecl funDecl, Object data) {
        return checkEnumBoxing(funDecl, data);
    }


}
