/*
 * Promotes the candidate types that inference left on declarations into settled types, then
 * rewrites the syntax and symbol table to match. For parameters, fields and methods, a node that
 * already has calculated types is left alone. A node flagged with unknown types loses both its
 * unknown and its possible types. Otherwise its possible types move to the calculated key, and the
 * counter read by getCount grows by one. Fields and methods then replace their written type node
 * and the matching member symbol. Calls named like the alias name are bound to their annotated
 * targets, through a generated bridge method when several targets resolve.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class DataflowVisitor extends DefaultSyntaxNodeVisitor {

    /**
     * Number of declarations whose possible types were promoted to calculated types during this
     * visitor's walks.
     */
    public int getCount() {
        return count;
    }

    private int count = 0;

    /**
     * Suffix for generated bridge names, bumped after each use so the bridges made by one visitor
     * instance get distinct names.
     */
    private int bridgeIndex = 0;

    final TypeInferrer translator;


    public DataflowVisitor(TypeInferrer metaInf, SyntaxCompilationUnit root) {
        translator = metaInf;
    }

    @Override
    public Object visit(ParameterDeclaration node, Object data) {
        TypeSet calcTypes = node.getProperty(TypeInferrer.calculatedTypesKey);
        if (calcTypes != null) {
            return null;
        }
        if (node.getProperty(TypeInferrer.unknownTypesKey) != null) {
            // If we've got unknown classes, abort.
            node.removeProperty(TypeInferrer.unknownTypesKey);
            node.removeProperty(TypeInferrer.possibleTypesKey);
            return null;
        }
        TypeSet possTypes = node.getProperty(TypeInferrer.possibleTypesKey);
        if (possTypes == null || possTypes.size() == 0) {
            return null;
        }
        node.setProperty(TypeInferrer.calculatedTypesKey, possTypes);
        node.removeProperty(TypeInferrer.possibleTypesKey);
        count++;
        return null;
    }


    @Override
    public Object visit(FieldDeclaration node, Object data) {
        TypeSet calcTypes = node.getProperty(TypeInferrer.calculatedTypesKey);
        if (calcTypes != null) {
            return null;
        }
        if (node.getProperty(TypeInferrer.unknownTypesKey) != null) {
            // If we've got unknown classes, abort.
            node.removeProperty(TypeInferrer.unknownTypesKey);
            node.removeProperty(TypeInferrer.possibleTypesKey);
            return null;
        }
        TypeSet possTypes = node.getProperty(TypeInferrer.possibleTypesKey);
        if (possTypes == null || possTypes.size() == 0) {
            return null;
        }
        node.setProperty(TypeInferrer.calculatedTypesKey, possTypes);
        node.removeProperty(TypeInferrer.possibleTypesKey);
        count++;
        TypeNode dirackType = null;
        // One candidate is copied as is. With several, the common ancestor's package name becomes
        // the type name. Without a common ancestor the field keeps its type, although its
        // calculated types were already stored and counted above.
        if (possTypes.size() == 1) {
            dirackType = (TypeNode) possTypes.toArray()[0].clone();
        } else if (possTypes.size() > 1) {
            ClassSymbol common = possTypes.findCommonAncestor();
            if (common != null) {
                dirackType = new TypeNode(common.getPackageName());
            }
        }
        if (dirackType == null) {
            return null;
        }
        // A field without a child type node gets its type set directly; otherwise the first child
        // is swapped for the new type node.
        SyntaxNode fieldRep0 = node.getChild(0);
        if (fieldRep0 == null) {
            node.replaceType(dirackType);
        } else {
            node.replaceChild(fieldRep0, dirackType);
        }

        // The owning class is looked up by the name of the node's enclosing method. The first
        // field whose name equals the identifier gets the converted type, and no match leaves the
        // symbol table as is.
        ClassSymbol owner = translator.symbols.lookupClass(node.getEnclosingMethod().getName());
        if (owner == null || owner instanceof UnknownClassInfo) {
            // cannot afford unknown.
            return null;
        }
        Collection<MemberSymbol> list = owner.getFields();
        MemberSymbol dirackField = null;
        for (MemberSymbol field : list) {
            if (field.getName().equals(node.getIdentifier())) {
                dirackField = field;
                break;
            }
        }
        if (dirackField != null) {
            dirackField.setType(TypeFactory.toType(translator.symbols, dirackType));
        }
        return null;
    }


    @Override
    public Object visit(MethodDeclaration node, Object data) {
        // Children go first, so parameter and nested declarations are promoted before this
        // method's own return types are read.
        node.acceptChildren(this, data);
        // Properties are read and written on the declaration returned by resolveCall, while the
        // type rewrite below works on node itself.
        MethodDeclaration methodNode = translator.resolveCall(node);
        TypeSet calcTypes = methodNode.getProperty(TypeInferrer.calculatedTypesKey);
        if (calcTypes != null) {
            return null;
        }
        TypeSet possTypes = null;
        // Annotated return types take priority over the unknown-types flag: each named class that
        // resolves to a known class becomes a candidate. If none resolves, the annotation is
        // dropped and the empty set ends the visit at the size check below.
        if (methodNode.getProperty(TypeInferrer.annotatedReturnTypesKey) != null) {
            possTypes = new TypeSet(translator.symbols);
            for (String name : methodNode.getProperty(TypeInferrer.annotatedReturnTypesKey)) {
                ClassSymbol type = this.translator.symbols.lookupClass(name);
                if (type != null && !(type instanceof UnknownClassInfo)) {
                    possTypes.addSymbol(type);
                }
            }
            if (possTypes.size() == 0) {
                methodNode.removeProperty(TypeInferrer.annotatedReturnTypesKey);
            }
        } else if (methodNode.getProperty(TypeInferrer.unknownTypesKey) != null) {
            // If we've got unknown classes, abort.
            methodNode.removeProperty(TypeInferrer.unknownTypesKey);
            methodNode.removeProperty(TypeInferrer.possibleTypesKey);
            return null;
        } else {
            possTypes = methodNode.getProperty(TypeInferrer.possibleTypesKey);
        }
        if (possTypes == null || possTypes.size() == 0) {
            return null;
        }
        methodNode.setProperty(TypeInferrer.calculatedTypesKey, possTypes);
        methodNode.removeProperty(TypeInferrer.possibleTypesKey);
        count++;

        // Only a single candidate rewrites the declaration and the symbols; with several, only the
        // calculated types are recorded.
        if (possTypes.size() == 1) {
            // A single candidate only replaces a placeholder return type
            TypeNode returnType = node.ensureAnyType();
            // A return type is overwritten only when it is a placeholder: the unknown type, the
            // translator's class name, or ANYTYPE. A missing name or any other written name ends
            // the visit.
            if (returnType.hasTypeName()) {
                String userType = returnType.getTypeName();
                if (returnType != TypeNode.UNKNOWN_TYPE &&
                        !translator.className.equals(userType) &&
                        !"ANYTYPE".equals(userType)) {
                    // Preserve user-written annotation
                    return null;
                }
            } else {
                return null;
            }

            MethodInfo theMethod = null;
            TypeNode newType = (TypeNode) possTypes.toArray()[0].clone();
            if (!newType.equals(node.ensureAnyType())) {
                node.replaceChild(node.ensureAnyType(), newType);
            }
            // The symbol is rebuilt after the replacement so it carries the new return type.
            theMethod = TypeFactory.toMethodSymbol(translator.symbols, node);
            // Without an enclosing method the symbol lives in the global table, where any method
            // with the same display name is replaced. Otherwise the owner found by the enclosing
            // method's name loses every overload with this name and gains the one new symbol, so a
            // class with three overloads of the name ends with one.
            if (node.getEnclosingMethod() == null) {
                if (translator.symbols.getMethod(node.getDisplayName()) != null) {
                    translator.symbols.removeMethod(translator.symbols.getMethod(node.getDisplayName()));
                }
                translator.symbols.addMethod(theMethod);
            } else {
                ClassSymbol owner = translator.symbols.lookupClass(node.getEnclosingMethod().getName());
                if (owner == null || owner instanceof UnknownClassInfo) {
                    // cannot afford unknown.
                    return null;
                }
                // Replace all overloads of this name with the updated symbol
                for (MethodInfo method : owner.getMethodArray(node.getName())) {
                    owner.removeMethod(method);
                }
                owner.addMethod(theMethod);
            }
        }
        return null;
    }

    /**
     * A tag without the scope separator names a global method. A scoped tag such as A::b splits at
     * the first separator into class A and method b, and yields that class's first overload. An
     * unknown class, or a name with no overloads, gives null.
     */
    private MethodInfo resolveSymbol(String tag) {
        MethodInfo symbol = null;
        if (tag.indexOf("::") == -1) {
            symbol = translator.symbols.getMethod(tag);
        } else {
            int index = tag.indexOf("::");
            String className = tag.substring(0, index);
            String methodName = tag.substring(index + "::".length());
            ClassSymbol sym = translator.symbols.lookupClass(className);
            if (sym == null || sym instanceof UnknownClassInfo) {
                return null;
            }
            MethodInfo[] symbols = sym.getMethodArray(methodName);
            symbol = symbols.length == 0 ? null : symbols[0];
        }
        return symbol;
    }
    @Override
    public Object visit(MethodInvocation node, Object data) {
        // Nested calls are handled before this one, so their bindings are final by the time this
        // call is examined.
        node.acceptChildren(this, data);
        if (node.getName() == null || !node.getName().equals(this.translator.aliasName)) {
            return null;
        }

        ArrayList<String> tags = node.getProperty(TypeInferrer.annotatedCallTargetsKey);
        if (tags == null) {
            return null;
        }
        // Tags that fail to resolve are dropped, and tags resolving to equal symbols collapse into
        // one entry of the set.
        HashSet<MethodInfo> methodSymbols = new HashSet<MethodInfo>();
        for (String tag: tags) {
            MethodInfo methodSymbol = resolveSymbol(tag);
            if (methodSymbol != null) {
                methodSymbols.add(methodSymbol);
            }
        }
        if (methodSymbols.isEmpty()) {
            return null;
        }
        if (methodSymbols.size() != 1) {
            // Several possible targets: route the call through a generated bridge method
            String bridgeName = "~skysyst~dataflow~bridge" + Integer.toString(bridgeIndex++);
            MethodDeclaration bridge = new MethodDeclaration(node.getSourceInfo());
            bridge.setName(bridgeName);
            bridge.setDisplayName("skysyst~dataflow~bridge");
            this.translator.nodes.appendMember(bridge);
            // Each call argument gets a parameter named arg0, arg1 and so on, typed with the
            // translator's class name, as is the return type.
            int argCount = node.getArgumentCount();
            ParameterDeclaration[] params = new ParameterDeclaration[argCount];
            for (int i=0; i<argCount; i++) {
                ParameterDeclaration param = params[i] = new ParameterDeclaration();
                param.setOriginalName("arg" + Integer.toString(i));
                TypeNode type = new TypeNode(this.translator.className);
                param.addType(type);
                bridge.addParamNode(param);
            }
            TypeNode retType = new TypeNode(this.translator.className);
            bridge.addTypeNode(retType);
            MethodInfo bridgeSig = TypeFactory.toMethodSymbol(this.translator.symbols, bridge);
            this.translator.symbols.addMethod(bridgeSig);
            node.setBinding(bridgeSig);

            CodeBlock body = new CodeBlock();
            // Block order follows the set's iteration order, which HashSet does not fix.
            for (MethodInfo methodSymbol: methodSymbols) {
                // One block per candidate target
                BlockNode criticalBlock = new BlockNode();
                // [] Inside: *Caller(arg0, arg1, ..., argN)
                MethodInvocation criticalCall = new MethodInvocation();
                criticalCall.setName(methodSymbol.getName());
                criticalCall.setBinding(methodSymbol);
                criticalBlock.appendChild(criticalCall);
                body.addChild(criticalBlock);
                // Pass-Through
                for (int i=0; i<argCount; i++) {
                    // Each argument is a reference resolved to the bridge parameter at the same
                    // position, so every candidate receives the bridge's arguments unchanged.
                    ThisReference thisRef = new ThisReference();
                    thisRef.setName("arg" + Integer.toString(i));
                    thisRef.setResolved(params[i]);
                    criticalCall.addArgument(thisRef);
                }
            }
            bridge.addBodyNode(body);
        } else {
            // A single resolved target is bound directly, and no bridge is made.
            node.setBinding((MethodInfo)(methodSymbols.toArray()[0]));
        }
        return null;
    }
}
