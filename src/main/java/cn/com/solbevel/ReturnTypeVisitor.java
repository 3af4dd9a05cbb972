/*
 * Writes the calculated types back into declarations and references as explicit type nodes. A
 * parameter takes its single calculated type, or the common ancestor's package name when there are
 * several, and keeps the pointer level of any type node it replaces; without a common ancestor it
 * stays unchanged. A variable reference takes the type of the class that owns its resolved field,
 * keeps an existing named type, or otherwise falls back to the translator's class name.
 */
package cn.com.solbevel;

class ReturnTypeVisitor extends DefaultSyntaxNodeVisitor {

    final TypeInferrer translator;

    public ReturnTypeVisitor(TypeInferrer metaInf, SyntaxCompilationUnit root) {
        translator = metaInf;
    }

    @Override
    public Object visit(ParameterDeclaration node, Object data) {
        // The calculated types are read from internTypeInfo's result for this node, not from the
        // node's own properties.
        TypeSet calcTypes = translator.internTypeInfo(node).getProperty(TypeInferrer.calculatedTypesKey);
        if (calcTypes  == null) {
            return null;
        }
        TypeNode dirackType = null;
        if (calcTypes.size() == 1) {
            dirackType = (TypeNode) calcTypes.toArray()[0].clone();
        } else {
            ClassSymbol common = calcTypes.findCommonAncestor();
            if (common == null) {
                return null;
            }
            dirackType = new TypeNode(common.getPackageName());
        }
        TypeNode fieldRep0 = (TypeNode)node.getChild(0);
        if (fieldRep0 == null) {
            node.addType(dirackType);
        } else {
            // Copying the pointer level means a written type of level 1 still has level 1 after
            // the replacement.
            dirackType.setPointerLevel(fieldRep0.getPointerLevel());
            node.replaceChild(fieldRep0, dirackType);
        }
        return null;
    }

    @Override
    public Object visit(VariableReference node, Object data) {
        boolean isQualified = false;
        if (node.isResolved()) {
            MemberSymbol fieldSymbol = node.resolveBinding(translator.symbols);
            ClassSymbol classSymbol = null;
            if (fieldSymbol != null) {
                classSymbol = fieldSymbol.getOwner();
            }
            if (classSymbol != null && !(classSymbol instanceof UnknownClassInfo)) {
                node.setType(TypeFactory.toTypeSpec(classSymbol.getType()));
                isQualified = true;
            }
        } else {
            if (node.getType() != null && node.getType().hasTypeName()) {
                isQualified = true;
            }
        }
        if (!isQualified) {
            node.setType(new TypeNode(translator.className));
        }
        node.acceptChildren(this, data);
        return null;
    }
}
