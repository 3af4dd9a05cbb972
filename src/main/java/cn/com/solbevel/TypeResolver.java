/*
 * Infers sets of possible types for a syntax tree: expression visits return a TypeSet, null
 * meaning unknown, and results are stored on nodes under TypeInferrer's calculated, possible and
 * unknown type keys. Visiting a method clears the shared types field and walks the body, so return
 * nodes add to it and the union becomes the method's possible types. Call sites merge argument
 * types into untyped callee parameters, which a later parameter visit turns into calculated types.
 * Class visits register each class under its parents' names in the static typeCache, which the
 * abstract-method branch reads, so subtypes must be registered before that branch can find their
 * overrides.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class TypeResolver extends DefaultSyntaxNodeVisitor<Object, Object>
{
  /**
   * Holds the method whose body is currently being visited. When no method
   * body is being visited, this field is null.
   */
  private MethodDeclaration currentMethod = null;
  private SyntaxCompilationUnit owner;
  /**
   * Return types gathered from the body of the method being visited; cleared at the start of each
   * non-abstract method and filled by visit(BlockNode), so one resolver must walk one method body
   * at a time.
   */
  private TypeSet types = null;
  /**
   * Supplies the symbol table, the property keys and the special names (className, baseName,
   * aliasName) that the visits compare against.
   */
  final TypeInferrer inferrer;

  public TypeResolver(TypeInferrer inferrer, SyntaxCompilationUnit unit)
  {
    this.inferrer = inferrer;
    this.owner = unit;
    this.types = new TypeSet(inferrer.symbols);
  }

  @Override
  public Object visit(MethodDeclaration method, Object arg)
  {
    // Properties are written on the declaration returned by resolveCall, while the parameters and
    // body below are read from the visited node itself.
    MethodDeclaration methodDeclaration = inferrer.resolveCall(method);
    if (methodDeclaration.containsModifiers(new Modifier[] { Modifier.ABSTRACT }))
    {
      // An abstract method takes the return types of its implementations in all known subtypes
      TypeSet typeSet1 = new TypeSet(inferrer.symbols);
      // Breadth-first walk of typeCache: set1 holds names still to expand, set2 the subtypes found
      // in this round and set3 the names already expanded. For an abstract method in A with
      // typeCache A->{B} and B->{C}, the rounds expand A, then B, then C, which has no entry, so
      // overrides in B and C are gathered.
      SourceClass typeDecl = methodDeclaration.getEnclosingMethod();
      Set<String> set1 = new HashSet<String>();

      set1.add(typeDecl.getName());

      Set<String> set3 = new HashSet<String>();
      while (!set1.isEmpty())
      {
        Set<String> set2 = new HashSet<String>();
        Iterator<String> iterator = set1.iterator();
        while (iterator.hasNext())
        {
          String typeName = iterator.next();
          TypeSet typeSet2 = TypeInferrer.typeCache.get(typeName);
          // A name without an entry has no registered subtypes and is only marked as expanded.
          if (typeSet2 != null)
          {
            TypeNode[] subtypeRefs = typeSet2.toArray();
            int j = subtypeRefs.length;
            for (int k = 0; k < j; k++)
            {
              TypeNode subtypeRef = subtypeRefs[k];
              if (subtypeRef.hasTypeName())
              {
                set2.add(subtypeRef.getTypeName());
                ClassSymbol info = inferrer.symbols.lookupClass(subtypeRef.getTypeName());
                // A subtype unknown to the symbol table contributes no methods but is still
                // expanded in the next round.
                if ((info != null) && (!(info instanceof UnknownClassInfo)))
                {
                  // Methods are matched by name only, so every method of that name in the subtype
                  // adds its calculated return types.
                  MethodInfo[] methodSymbols = info.getMethodArray(methodDeclaration.getName());

                  if ((methodSymbols != null) && (methodSymbols.length != 0))
                  {
                    MethodInfo[] overrides = methodSymbols;
                    int i2 = methodSymbols.length;
                    for (int i3 = 0; i3 < i2; i3++)
                    {
                      MethodDeclaration methodDeclaration2 = overrides[i3].getReferent();
                      if (methodDeclaration2 != null)
                      {
                        typeSet1.addAll(inferrer.resolveCall(methodDeclaration2).getProperty(TypeInferrer.calculatedTypesKey));
                      }
                    }
                  }
                }
              }
            }
          }
          set3.add(typeName);
        }
        set1.addAll(set2);
        set2.clear();
        // Removing expanded names keeps a cycle in typeCache from looping forever and ends the
        // walk once no new names appear.
        set1.removeAll(set3);
      }
      // When no override had calculated types, any earlier possible-types property is left as it
      // was.
      if (typeSet1.size() > 0)
        methodDeclaration.setProperty(TypeInferrer.possibleTypesKey, typeSet1);
    }
    else
    {
      // Parameters are visited before the body so those with declared types already carry
      // calculated types when the body reads them.
      ParameterDeclaration[] params = method.getParams();
      for (int i = 0; i < params.length; i++)
        params[i].accept(this, arg);
      // The field is shared by every method this resolver visits, so it must be emptied here or
      // the previous method's return types would leak in.
      this.types.clear();
      this.currentMethod = method;
      CodeBlock blockNode = method.getBody();
      if (blockNode != null)
        blockNode.accept(this, arg);
      this.currentMethod = null;
      if (this.types.size() > 0)
      {
        // A copy is stored because this.types is cleared and refilled for the next method.
        TypeSet typeSet1 = new TypeSet(inferrer.symbols);
        typeSet1.addAll(this.types);
        methodDeclaration.setProperty(TypeInferrer.possibleTypesKey, typeSet1);
      }
    }
    return null;
  }

  @Override
  public Object visit(ParameterDeclaration variable, Object arg)
  {
    // A parameter that already has calculated types is left alone, so the conversion below happens
    // at most once per parameter.
    TypeSet typeSet = variable.getProperty(TypeInferrer.calculatedTypesKey);
    if (typeSet != null)
      return null;
    TypeNode typeReference = variable.getType();
    // Only parameters declared with a type name other than inferrer.className and "ANYTYPE" are
    // converted; the others keep whatever possible types call sites recorded.
    if ((typeReference == null) || (!typeReference.hasTypeName()) || (typeReference.getTypeName().equals(inferrer.className)) || ("ANYTYPE".equals(typeReference.getTypeName())))
      return null;
    // The declared type is combined with any possible types recorded from call sites, and the
    // possible-types entry is then dropped in favour of the calculated one.
    typeSet = new TypeSet(inferrer.symbols, typeReference);
    typeSet.addAll(variable.getProperty(TypeInferrer.possibleTypesKey));
    variable.removeProperty(TypeInferrer.possibleTypesKey);
    variable.removeProperty(TypeInferrer.calculatedTypesKey);
    variable.setProperty(TypeInferrer.calculatedTypesKey, typeSet);
    return null;
  }

  @Override
  public Object visit(ThisReference reference, Object arg)
  {
    // Returns the calculated types of the declarator this reference resolves to, after
    // internTypeInfo, or null when none is found.
    ParameterDeclaration declarator = reference.resolve(inferrer.symbols);
    declarator = inferrer.internTypeInfo(declarator);
    if (declarator != null)
      return declarator.getProperty(TypeInferrer.calculatedTypesKey);
    return null;
  }

  @Override
  public Object visit(VariableReference variableRef, Object arg)
  {
    TypeSet typeSet = null;
    FieldDeclaration symbol = null;
    // A bound reference goes straight to its referent; otherwise the member is looked up by name
    // on the receiver's types.
    if (variableRef.isResolved())
    {
      symbol = variableRef.resolveBinding(inferrer.symbols).getReferent();
    }
    else
    {
      AnnotatedNode target = variableRef.getTarget();
      String symbolName = variableRef.getSymbolName();
      TypeSet targetTypes;
      if (target == null)
      {
        // Without a target the reference's own type is taken as the receiver type.
        targetTypes = new TypeSet(inferrer.symbols, variableRef.getType());
      }
      else
      {
        targetTypes = (TypeSet)target.accept(this, arg);
      }
      if (targetTypes != null)
      {
        TypeNode targetType = null;
        // One receiver type is used as is; with several, a type is built from their common
        // ancestor; with none, or no common ancestor, targetType stays null for resolveVariable.
        if (targetTypes.size() == 1)
        {
          targetType = targetTypes.toArray()[0];
        }
        else if (targetTypes.size() > 1)
        {
          ClassSymbol commonAncestor = targetTypes.findCommonAncestor();
          if (commonAncestor != null)
          {
            targetType = new TypeNode(commonAncestor.getPackageName());
          }
        }
        symbol = inferrer.resolveVariable(targetType, symbolName, variableRef, false);
      }
    }
    if (symbol != null)
    {
      // Calculated types of the symbol win; failing that, its declared type is used unless that
      // type names inferrer.className.
      typeSet = symbol.getProperty(TypeInferrer.calculatedTypesKey);
      if (typeSet == null)
      {
        TypeNode declaredType = symbol.getType();
        if ((declaredType != null) && (!declaredType.hasTypeName() || !inferrer.className.equals(declaredType.getTypeName())))
        {
          typeSet = new TypeSet(inferrer.symbols);
          typeSet.add(declaredType);
        }
      }
    }
    if (typeSet != null)
    {
      // The reference stores its own copy, while the value returned is the symbol's own set.
      variableRef.removeProperty(TypeInferrer.calculatedTypesKey);
      TypeSet copy = new TypeSet(inferrer.symbols);
      copy.addAll(typeSet);
      variableRef.setProperty(TypeInferrer.calculatedTypesKey, copy);
    }
    return typeSet;
  }

  @Override
  public Object visit(MethodInvocation call, Object treeWalker)
  {
    TypeSet typeSet = null;

    // The receiver is visited for the properties it records; its result is not used here.
    if (call.getTarget() != null)
      call.getTarget().accept(this, treeWalker);

    // When findDefinition supplies a member, the call is swapped for it in the parent and the
    // member's visit result is returned, skipping everything below.
    MemberNode member = inferrer.findDefinition(call);
    if (member != null)
    {
      call.getDirectParent().replaceChild(call, member);
      return member.accept(this, treeWalker);
    }
    // An annotation on the call seeds the result, and the types of every invocation
    // collectChildren returns are unioned in.
    if (call.getAnnotation() != null)
    {
      typeSet = new TypeSet(inferrer.symbols);
      typeSet.add(call.getAnnotation());
    }
    List<MethodInvocation> argList = inferrer.collectChildren(call, treeWalker);
    if (argList != null)
    {
      for (MethodInvocation invocationWithTarget : argList)
      {
        if (typeSet == null)
          typeSet = new TypeSet(inferrer.symbols);
        typeSet.addAll((TypeSet)invocationWithTarget.accept(this, treeWalker));
      }
    }
    MethodDeclaration node = null;
    AnnotatedNode opTarget = null;
    // supportsPolymorphism marks a call named inferrer.aliasName with more than one argument,
    // hasTargetOnly a call with a receiver but no binding; either one routes to the first-operand
    // lookup instead of binding by name.
    boolean supportsPolymorphism = (call.getCalleeName() != null) && (call.getCalleeName().equals(inferrer.aliasName)) && (call.getArgumentCount() > 1);

    boolean hasTargetOnly = (call.getTarget() != null) && (!call.hasBinding());

    if ((!supportsPolymorphism) && (!hasTargetOnly))
    {
      // An unbound named call is looked up by its qualified name and the binding is stored, so
      // later visits of the same call take the hasBinding branch.
      if ((call.hasName()) && (!call.hasBinding()))
      {
        MethodInfo methodInfo = null;
        methodInfo = inferrer.symbols.getMethod(call.getQualifiedName());
        if (methodInfo != null)
        {
          node = methodInfo.getReferent();
          call.setBinding(methodInfo);
        }
      }
      else if (call.hasBinding())
      {
        MethodInfo methodInfo = call.getBinding(inferrer.symbols);
        node = methodInfo.getReferent();
      }
    }
    else
    {
      // Only a first operand that is a VariableReference with a target is resolved, through
      // inferReturnType on the target's types and the member name.
      opTarget = inferrer.getFirstOperand(call);
      if ((opTarget instanceof CompositeExpression))
      {
        CompositeExpression collNode = (CompositeExpression)opTarget;
        if ( (collNode instanceof VariableReference) && (((VariableReference)collNode).getTarget() != null))
        {
          TypeSet targetTypes = (TypeSet)((VariableReference)collNode).getTarget().accept(this, treeWalker);

          if (targetTypes != null)
          {
            node = inferrer.inferReturnType(targetTypes, collNode.getSymbolName(), call);
            if (node != null)
            {
              AnnotatedNode annotatedNode = inferrer.getResolvedType(call);
              SourceClass typeDecl = node.getEnclosingMethod();

              // The resolved node is annotated with the declaring class name unless it already has
              // an annotation, then substituted for the operand or set as the argument.
              if ((typeDecl != null) && (annotatedNode.getAnnotation() == null))
                annotatedNode.setAnnotation(new TypeNode(typeDecl.getName()));
              if (supportsPolymorphism)
                call.replaceChild(opTarget, annotatedNode);
              else if (hasTargetOnly)
                call.setArgument(annotatedNode, inferrer.revision);
            }
          }
        }
      }
    }
    AnnotatedNode[] args = call.getArgumentNodes();
    TypeSet[] argQualifiers = new TypeSet[args.length];

    // The first operand handled above is not visited again, so its slot in argQualifiers stays
    // null.
    for (int index = 0; index < args.length; index++)
      if (args[index] != opTarget)
        argQualifiers[index] = ((TypeSet)args[index].accept(this, treeWalker));
    // A call to the method that encloses it is skipped, so recursion does not feed a method's own
    // parameters.
    if ((node != null) && (node != call.getEnclosingMember()))
    {
      ParameterDeclaration[] candidateParams = node.getParams();
      // Arguments and parameters are paired up to the shorter list: three arguments against two
      // parameters pair two, and the extra argument is ignored.
      int j = args.length;
      if (candidateParams.length < j)
        j = candidateParams.length;
      for (int index = 0; index < j; index++)
      {
        ParameterDeclaration parameter = candidateParams[index];
        TypeNode paramType = parameter.getType();
        // Only parameters with no declared type name, or one equal to inferrer.className, gather
        // types from call sites.
        if ((paramType == null) || (!paramType.hasTypeName()) ||
          (paramType.getTypeName().equals(inferrer.className)))
        {
          AnnotatedNode argument = args[index];
          TypeSet argTypes = argQualifiers[index];
          // An unknown argument type drops the parameter's possible types and sets
          // unknownTypesKey; later known arguments start a new set but leave that flag set.
          if (argTypes == null)
          {
            parameter.removeProperty(TypeInferrer.possibleTypesKey);
            parameter.setProperty(TypeInferrer.unknownTypesKey, Boolean.valueOf(true));
          }
          else
          {
            TypeSet knownTypes = parameter.getProperty(TypeInferrer.possibleTypesKey);

            if (knownTypes != null)
            {
              knownTypes.addAll(argTypes);
              parameter.removeProperty(TypeInferrer.possibleTypesKey);
              parameter.setProperty(TypeInferrer.possibleTypesKey, knownTypes);
            }
            else
            {
              TypeSet newTypes = new TypeSet(inferrer.symbols);
              newTypes.addAll(argQualifiers[index]);
              parameter.setProperty(TypeInferrer.possibleTypesKey, newTypes);
            }
          }

        }
      }
    }
    // The callee's calculated return types are the fallback only when the annotation and child
    // invocations gave nothing.
    if ((typeSet == null) && (node != null))
      typeSet = node.getProperty(TypeInferrer.calculatedTypesKey);
    return typeSet;
  }

  @Override
  public Object visit(IncrDecrNode assignment, Object arg)
  {
    AnnotatedNode targetNode = assignment.getTarget();
    // The assigned value is typed first; its types are merged into the target member below.
    TypeSet valueTypes = (TypeSet)assignment.getValue().accept(this, arg);
    MemberNode member = null;
    if ((targetNode instanceof CompositeExpression))
    {
      CompositeExpression target = (CompositeExpression)targetNode;
      int depth = 0;
      // Array accesses are peeled off, visiting each index expression, so a[i][j] ends with target
      // a after visiting j and then i.
      for (;;)
      {
        if (!(target instanceof ArrayAccessNode))
          break;
        ArrayAccessNode chain = (ArrayAccessNode)target;
        chain.getRightPart().accept(this, arg);
        target = chain.getLeftPart();
        depth++;
      }
      if ((target instanceof ThisReference))
      {
        ParameterDeclaration declarator = ((ThisReference)target).resolve(inferrer.symbols);
        member = inferrer.internTypeInfo(declarator);
      }
      else if ((target instanceof VariableReference))
      {
        VariableReference variableRef = (VariableReference)target;

        if (variableRef.isResolved())
        {
          member = variableRef.resolveBinding(inferrer.symbols).getReferent();

        }
        else
        {
          AnnotatedNode annotatedNode = variableRef.getTarget();
          String symbolName = variableRef.getSymbolName();
          TypeSet targetTypes = null;
          if (annotatedNode == null)
          {
            if (variableRef.getType() != null)
            {
              targetTypes = new TypeSet(inferrer.symbols, variableRef.getType());
            }
          }
          else {
            targetTypes = (TypeSet)annotatedNode.accept(this, arg);
          }
          // A member is resolved only when the receiver has exactly one type; any other case
          // leaves member null.
          if ((targetTypes != null) && (targetTypes.size() == 1))
          {
            TypeNode curType = null;
            if (targetTypes.size() == 1)
            {
              curType = targetTypes.toArray()[0];
            }
            else if (targetTypes.size() > 1)
            {
              ClassSymbol commonAncestor = targetTypes.findCommonAncestor();
              if (commonAncestor != null)
              {
                curType = new TypeNode(commonAncestor.getPackageName());
              }
            }
            member = inferrer.resolveVariable(curType, symbolName, variableRef, true);
          }
          else
          {
            member = null;
          }
        }
      }
      else if ((target instanceof QualifiedNode))
      {
        QualifiedNode qualified = (QualifiedNode)target;


      }
    }
    // A target that could not be resolved records nothing.
    if (member == null)
      return null;
    TypeSet knownTypes = member.getProperty(TypeInferrer.possibleTypesKey);
    // Same merge as for call arguments: an unknown value marks the member unknown and drops its
    // possible types, otherwise the value types are added to the existing set or a new one.
    if (valueTypes == null)
    {
      member.removeProperty(TypeInferrer.possibleTypesKey);
      member.setProperty(TypeInferrer.unknownTypesKey, Boolean.valueOf(true));
    }
    else if (knownTypes != null)
    {
      knownTypes.addAll(valueTypes);
      member.removeProperty(TypeInferrer.possibleTypesKey);
      member.setProperty(TypeInferrer.possibleTypesKey, knownTypes);
    }
    else
    {
      TypeSet newTypes = new TypeSet(inferrer.symbols);
      newTypes.addAll(valueTypes);
      member.setProperty(TypeInferrer.possibleTypesKey, newTypes);
    }
    return null;
  }

  @Override
  public Object visit(ValuedNode operation, Object arg)
  {
    // The result is an empty set for kinds and child counts not listed, and null only when the
    // operand of a unary ADD, SUBTRACT or BWCOMPLEMENT, or either side of binary arithmetic, is
    // unknown.
    TypeSet operandTypes = new TypeSet(inferrer.symbols);
    TypeSet argumentTypes = null;
    int argCount = operation.countChildren();
    TypeNode resultType;
    if (argCount == 1) {
      switch ((operation.getKind())){
      case ADD:
      case SUBTRACT:
      case BWCOMPLEMENT:
        operandTypes = (TypeSet)operation.getChild(0).accept(this, arg);
        break;
      case NOT:
        resultType = new TypeNode();
        resultType.setResolvedType(DataType.BOOLEAN);
        operandTypes.add(resultType);
        // NOT yields boolean whatever its operand; the operand is still visited for the properties
        // it records.
        operation.getChild(0).accept(this, arg);
        break;
      default:
        break;
      }
    }
    else if (argCount == 2) {
      // Both operands are visited for every binary kind, even those whose result ignores them.
      argumentTypes = (TypeSet)operation.getFirstChild().accept(this, arg);
      TypeSet rightTypes = (TypeSet)operation.getLastChild().accept(this, arg);
      TypeNode otherType;
      switch (operation.getKind()) {
      case ADD:
      case MULTIPLY:
      case MOD:
      case SUBTRACT:
        // If either side is unknown the whole result is unknown rather than partial.
        if ((argumentTypes == null) || (rightTypes == null))
        {
          operandTypes.clear();
          operandTypes = null;
        }
        else
        {
          operandTypes.addAll(argumentTypes);
          operandTypes.addAll(rightTypes);
          operandTypes.retainNamed(inferrer.className);
        }

        break;
      // Division may give an integer or a float, so both are offered; 7 / 2 is typed as int and
      // float regardless of operand types.
      case DIVIDE:
        resultType = new TypeNode();
        resultType.setResolvedType(DataType.INT);
        operandTypes.add(resultType);
        otherType = new TypeNode();
        otherType.setResolvedType(DataType.FLOAT);
        operandTypes.add(otherType);
        break;
      // Concatenation is typed as the inferrer's baseName type, the same type given to string
      // literals.
      case CONCATENATE:
        otherType = new TypeNode();
        otherType.setTypeName(inferrer.baseName);
        operandTypes.add(otherType);
        break;
      case EQUAL:
      case NOT_EQUAL:
      case LESS_THAN:
      case GREATER_THAN:
      case LESS_THAN_EQUAL:
      case GREATER_THAN_EQUAL:
        resultType = new TypeNode();
        resultType.setResolvedType(DataType.BOOLEAN);
        operandTypes.add(resultType);
        break;
      default:
        break;
      }
    }
    return operandTypes;
  }

  @Override
  public Object visit(BlockNode returnNode, Object arg)
  {
    // A node without children adds nothing. An unknown child type clears every type gathered so
    // far for the current method, so one unknown return leaves the method with no possible types
    // unless later returns add some.
    if (returnNode.countChildren() == 0)
      return null;
    TypeSet returnTypes = (TypeSet)returnNode.getChild(0).accept(this, arg);
    if (returnTypes == null)
      this.types.clear();
    else
      this.types.addAll(returnTypes);
    return null;
  }

  @Override
  public Object visit(CompoundNode constant, Object arg)
  {
    return new TypeSet(inferrer.symbols, constant.getHeadNode());
  }

  @Override
  public Object visit(NamedLeaf nameRef, Object arg)
  {
    // Treats the name as a method name and returns its calculated return types as PlaceholderType
    // wrappers, or null when there is no method, no referent or no types.
    String name = nameRef.getSymbolName();
    MethodInfo methodInfo = null;
    MethodDeclaration methodDeclaration;
    methodInfo = inferrer.symbols.getMethod(name);
    if (methodInfo == null)
      return null;
    TypeSet typeSet = new TypeSet(inferrer.symbols);
    methodDeclaration = methodInfo.getReferent();
    if (methodDeclaration == null)
    {
      return null;
    }
    TypeSet returnTypes = methodDeclaration.getProperty(TypeInferrer.calculatedTypesKey);
    if (returnTypes == null)
    {
      typeSet.clear();
    }

    typeSet.addAll(returnTypes);
    TypeSet placeholders = null;
    if (typeSet.size() > 0)
    {
      // Each type is cloned and wrapped, so the declaration's own TypeNode objects are not
      // shared.
      placeholders = new TypeSet(inferrer.symbols);
      TypeNode[] typeRefs = typeSet.toArray();
      int i = typeRefs.length;
      for (int j = 0; j < i; j++)
      {
        TypeNode typeRef = typeRefs[j];
        typeRef = (TypeNode)typeRef.clone();
        placeholders.add(new PlaceholderType(typeRef));
      }
    }
    return placeholders;
  }

  @Override
  public Object visit(LiteralNode literal, Object arg)
  {
    // Results are cached on the literal, so each literal is typed once; an annotation takes
    // priority over the literal's kind.
    TypeSet cachedTypes = literal.getProperty(TypeInferrer.calculatedTypesKey);
    if (cachedTypes != null)
      return cachedTypes;
    TypeSet literalTypes = new TypeSet(inferrer.symbols);
    if (literal.hasAnnotation())
    {
      literalTypes.add(literal.getAnnotation());
      literal.setProperty(TypeInferrer.calculatedTypesKey, literalTypes);
      return literalTypes;
    }
    TypeNode typeRef = new TypeNode();
    switch (literal.getType())
    {
    case STRING:
      typeRef.setTypeName(inferrer.baseName);
      break;
    case CHAR:
      typeRef.setResolvedType(DataType.CHAR);
      break;
    case BOOLEAN:
      typeRef.setResolvedType(DataType.BOOLEAN);
      break;
    case INT:
      typeRef.setResolvedType(DataType.INT);
      break;
    case LONG:
      typeRef.setResolvedType(DataType.LONG);
      break;
    case FLOAT:
      typeRef.setResolvedType(DataType.FLOAT);
      break;
    case DOUBLE:
      typeRef.setResolvedType(DataType.DOUBLE);
      break;
    // Other literal kinds get an empty set that is not cached, so they are recomputed on each
    // visit.
    default:
      typeRef = null;
    }
    if (typeRef != null){
      literalTypes.add(typeRef);
      literal.setProperty(TypeInferrer.calculatedTypesKey, literalTypes);
    }
    return literalTypes;
  }

  @Override
  public Object visit(SourceClass classDecl, Object arg)
  {
    // Members are visited first, then the class registers itself; parentTypesReapedKey makes the
    // registration happen once per class declaration however often it is visited.
    Object result = super.visit(classDecl, arg);
    if (classDecl.getProperty(TypeInferrer.parentTypesReapedKey) != null)
      return result;
    classDecl.setProperty(TypeInferrer.parentTypesReapedKey, Boolean.valueOf(true));
    ClassSymbol classInfo = inferrer.symbols.lookupClass(classDecl.getName());
    // Classes unknown to the symbol table are not registered as subtypes.
    if ((classInfo != null) && (!(classInfo instanceof UnknownClassInfo)))
    {
      // Register this class as a known subtype of each of its parents
      ExtendsList extendsList = classDecl.getFirstAnnotation();
      if (extendsList != null)
      {
        TypeNode[] parentTypes;
        int k;
        k = (parentTypes = extendsList.getTypes()).length;
        for (int m = 0; m < k; m++)
        {
          TypeNode parentType = parentTypes[m];
          if (parentType.hasTypeName())
          {
            String parentName = parentType.getTypeName();
            TypeSet subtypes = TypeInferrer.typeCache.get(parentName);
            // The static typeCache is shared by all resolvers; an entry is created on the first
            // subtype seen for a parent name.
            if (subtypes == null)
            {
              subtypes = new TypeSet(inferrer.symbols);
              TypeInferrer.typeCache.put(parentName, subtypes);
            }
            subtypes.addSymbol(classInfo);
          }
        }
      }
      // Implemented interfaces are registered the same way, so the abstract-method walk treats
      // implementing classes as subtypes too.
      ArgumentListNode implementsList = classDecl.getFirstVariable();
      if (implementsList != null)
      {
        TypeNode[] interfaceTypes;
        int k;
        k = (interfaceTypes = implementsList.getArguments()).length;
        for (int m = 0; m < k; m++)
        {
          TypeNode interfaceType = interfaceTypes[m];
          if (interfaceType.hasTypeName())
          {
            String interfaceName = interfaceType.getTypeName();
            TypeSet subtypes = TypeInferrer.typeCache.get(interfaceName);
            if (subtypes == null)
            {
              subtypes = new TypeSet(inferrer.symbols);
              TypeInferrer.typeCache.put(interfaceName, subtypes);
            }
            subtypes.addSymbol(classInfo);
          }
        }
      }
    }
    return result;
  }
}
