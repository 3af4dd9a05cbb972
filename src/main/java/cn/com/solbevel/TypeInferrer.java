/*
 * Infers and patches types in a syntax compilation unit, using a class pool and adding to it:
 * names the pool cannot resolve become new SourceClass nodes whose fields and methods are typed
 * className. The constructor keeps a clone of the unit's class named functionName as localFunction
 * and registers className and baseName. Visitor passes receive this instance and walk the unit,
 * the shared functions map and, in the instance that claimed it, the static rootFunction.
 * resolveParameters ends a pass by appending the new classes and putting localFunction back into
 * the unit.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TypeInferrer
{
  static final PropertyKey<Boolean> parentTypesReapedKey = new PropertyKey("PARENT_TYPES_REAPED");
  static final PropertyKey<Boolean> unknownTypesKey = new PropertyKey("UNKNOWN_TYPES");
  protected static final PropertyKey<TypeSet> possibleTypesKey = new PropertyKey("POSSIBLE_TYPES");
  public static final PropertyKey<TypeSet> calculatedTypesKey = new PropertyKey("CALCULATED_TYPES");
  public static final PropertyKey<ArrayList<String>> annotatedReturnTypesKey = new PropertyKey("ANNOTATED_RETURN_TYPES");
  public static final PropertyKey<ArrayList<String>> annotatedCallTargetsKey = new PropertyKey("ANNOTATED_CALL_TARGETS");
  /**
   * Static, so every instance shares it; only clearTypeCache empties it.
   */
  static final HashMap<String, TypeSet> typeCache = new HashMap();

  protected ClassPool symbols = null;
  SyntaxCompilationUnit nodes;
  /**
   * Shared with the caller; internTypeInfo fills it, keyed by qualified name.
   */
  private HashMap<String, ParameterDeclaration> typeInfos;
  /**
   * Shared with the caller and keyed by class name; createFunction adds to it, and countWith and
   * resolveParameters visit its values.
   */
  private HashMap<String, SourceClass> functions;
  /**
   * Classes made by createFunction that are not yet children of nodes; resolveParameters appends
   * them.
   */
  private LinkedList<SourceClass> pendingFunctions;
  private Language2 language;
  protected String className;
  protected String baseName;
  protected String aliasName;
  protected String functionName;
  /**
   * Qualified names of the call expressions that inferReturnType has bound.
   */
  protected HashSet<String> visitedNames;
  protected int revision = 1;
  /**
   * True only in the instance whose declareVariable first set rootFunction; only that instance
   * visits rootFunction in countWith and resolveParameters.
   */
  private boolean rootOwned = false;

  /**
   * Static and set at most once, from the first instance that finds the functionName class known;
   * every instance can add fields to it.
   */
  private static SourceClass rootFunction = null;
  /**
   * Working copy of the functionName class; it is not placed in nodes until declareVariable or
   * resolveParameters puts it there.
   */
  private SourceClass localFunction;

  /**
   * Takes the first direct child of nodes named functionName and keeps a clone, so edits stay off
   * the tree until it is put back. If there is no such child, an empty class named functionName is
   * made with nodes as its parent. Both className and baseName are then registered. functionName
   * must not be null, since equals is called on it.
   */
  public TypeInferrer(ClassPool symbols, SyntaxCompilationUnit nodes, String className, String functionName, String baseName, String aliasName, HashMap<String, ParameterDeclaration> typeInfos, HashMap<String, SourceClass> functions)
  {
    this.symbols = symbols;
    this.nodes = nodes;
    this.language = this.nodes.getLanguage();
    this.className = className;
    this.functionName = functionName;
    this.baseName = baseName;
    this.aliasName = aliasName;
    this.visitedNames = new HashSet();
    this.typeInfos = typeInfos;
    this.functions = functions;
    this.pendingFunctions = new LinkedList();
    for (int i1 = 0; i1 < nodes.countChildren(); i1++) {
      SyntaxNode child = nodes.getChild(i1);
      if ((child instanceof SourceClass)) {
        SourceClass sc = (SourceClass)child;
        if (functionName.equals(sc.getName())) {
          this.localFunction = ((SourceClass)sc.clone());
          break;
        }
      }
    }
    if (this.localFunction == null) {
      SourceClass sc = new SourceClass();
      sc.setMemberName(this.functionName);
      sc.setPackageName(this.functionName);
      sc.setParent(this.nodes); //设置为所属的CompilationUnit类
      this.localFunction = sc;
    }
    ensureSymbol(className);
    ensureSymbol(baseName);
  }

  public static void clearTypeCache() {
    typeCache.clear();
  }

  /**
   * Adds a placeholder ClassSymbol for className, with the unit's type info and no modifiers,
   * unless the pool already has that name, so repeated calls add nothing.
   */
  protected void ensureSymbol(String className)
  {
    if (this.symbols.containsClass(className))
      return;
    ClassSymbol info = new ClassSymbol(this.symbols, className, this.nodes.getTypeInfo(), className, className, ModifierSet.EMPTY);
    this.symbols.addClass(info);
  }

  public void clearTypes() {
    // Covers nodes only, not the functions map or rootFunction.
    TypeResolver resolver = new TypeResolver(this, this.nodes);
    this.nodes.accept(resolver, null);
  }

  public int countUnits() {
    DataflowVisitor visitor = new DataflowVisitor(this, this.nodes);
    return countWith(visitor);
  }

  /**
   * Runs one visitor over nodes, then each class in functions, then rootFunction if this instance
   * owns it, and returns the visitor's accumulated count.
   */
  public int countWith(DataflowVisitor visitor)
  {
    this.nodes.accept(visitor, null);
    for (SourceClass fd : this.functions.values()) {
      fd.accept(visitor, null);
    }
    if (this.rootOwned) {
      rootFunction.accept(visitor, null);
    }
    return visitor.getCount();
  }

  /**
   * With skipFirst set, a ReturnTypeVisitor first covers the same targets as countWith. Next, a
   * CallCheckVisitor runs over nodes alone, and pending classes are appended. Each localFunction
   * variable then takes the type of the same-named field of the functionName class if it is
   * untyped or typed className, and any variable still untyped gets className. Last, localFunction
   * is put into nodes.
   */
  public void resolveParameters(boolean skipFirst)
  {
    if (skipFirst)
    {
      ReturnTypeVisitor visitor = new ReturnTypeVisitor(this, this.nodes);
      this.nodes.accept(visitor, null);
      for (SourceClass fd : this.functions.values()) {
        fd.accept(visitor, null);
      }
      if (this.rootOwned) {
        rootFunction.accept(visitor, null);
      }
    }

    CallCheckVisitor visitor = new CallCheckVisitor(this, this.nodes, false);
    this.nodes.accept(visitor, null);
    for (SourceClass fd : this.pendingFunctions) {
      this.nodes.appendChild(fd);
    }

    ClassSymbol info = this.symbols.findClass(this.functionName);
    FieldDeclaration[] params = this.localFunction.getVariables();
    // Parameter types are copied only when the functionName class is known.
    if ((info != null) && (!(info instanceof UnknownClassInfo))) {
      for (int i = 0; i < params.length; i++)
      {
        MemberSymbol field = info.getField(params[i].getIdentifier());
        if (field != null) {
          FieldDeclaration decl = field.getReferent();
          if (decl != null) {
            TypeNode tgt = decl.getType();
            if (tgt != null)
            {
              TypeNode src = params[i].getType();
              if (src == null) {
                // A clone is used so that the field's type node stays in its own declaration.
                params[i].replaceType((TypeNode)tgt.clone());
              }
              else if ((src.hasTypeName()) && (src.getTypeName().equals(this.className)))
              {
                // Only the className placeholder type is replaced; other explicit types are kept.
                params[i].replaceChild(src, (SyntaxNode)tgt.clone());
              }
            }
          }
        }
      }
    }
    for (int i = 0; i < params.length; i++) {
      if (params[i].getType() == null) {
        params[i].replaceType(new TypeNode(this.className));
      }
    }
    boolean replaced = false;

    // localFunction is a clone, so it is missing from nodes unless declareVariable already swapped
    // it in for rootFunction; in that case nothing is done here.
    if (this.nodes.indexOfChild(this.localFunction) == -1) {
      String localFunctionName = this.localFunction.getName();
      for (int i = 0; i < this.nodes.countChildren(); i++)
      {
        if ((this.nodes.getChild(i) instanceof SourceClass)) {
          SourceClass fm = (SourceClass)this.nodes.getChild(i);

          if (fm.getName().equals(localFunctionName)) {
            // Replaces the first class of the same name, which is the original that the
            // constructor cloned.
            this.nodes.replaceChild(fm, this.localFunction);
            replaced = true;
            break;
          }
        }
      }
      if (!replaced) {
        this.nodes.appendChild(this.localFunction);
      }
    }
  }

  public Set getVisitedNames() {
    return this.visitedNames;
  }

  /**
   * The call must have at least one argument.
   */
  public AnnotatedNode getFirstOperand(MethodInvocation node) {
    return node.getArgument(0);
  }

  /**
   * The first argument must be a VariableReference. If its target is a CompositeExpression,
   * getQualifier is followed through QualifiedNode links until a node of another kind is reached,
   * and a clone of that node is returned; otherwise the target itself is cloned.
   */
  public AnnotatedNode getResolvedType(MethodInvocation node) {
    AnnotatedNode operand = getFirstOperand(node);
    VariableReference access = (VariableReference)(CompositeExpression)operand;
    AnnotatedNode target1 = access.getTarget();

    AnnotatedNode target = target1;

    if ((target instanceof CompositeExpression)) {
      AnnotatedNode ae = (CompositeExpression)target;
      while ((ae instanceof QualifiedNode)) {
        ae = ((QualifiedNode)ae).getQualifier();
      }
      target = ae;
    }
    return (AnnotatedNode)target.clone();
  }

  public MemberNode findDefinition(MethodInvocation node)
  {
    return null;
  }

  public List<MethodInvocation> collectChildren(MethodInvocation node, Object param) {
    return null;
  }

  /**
   * Makes an empty class named name, with nodes as its parent but not yet one of its children. It
   * is recorded in pendingFunctions and functions (any entry under that name is replaced), and the
   * new ClassSymbol is registered and returned.
   */
  private ClassSymbol createFunction(String name)
  {
    SourceClass fd = new SourceClass();
    fd.setMemberName(name);
    fd.setPackageName(name);
    this.pendingFunctions.add(fd);
    this.functions.put(name, fd);
    fd.setParent(this.nodes);
    ClassSymbol info = new ClassSymbol(this.symbols, fd);
    this.symbols.addClass(info);
    return info;
  }

  /**
   * Finds or creates method methodStr on class retType. An unknown class is made first, and a
   * known class missing from functions gives null. The first existing method of that name is
   * returned. Otherwise a declaration named methodStr, displayed as retType~~methodStr (for
   * example Foo~~bar) and returning className, is appended to the class and registered.
   */
  public MethodInfo resolveMethod(String retType, String methodStr)
  {
    ClassSymbol info = this.symbols.findClass(retType);
    if ((info == null) || ((info instanceof UnknownClassInfo))) {
      info = createFunction(retType);
    }
    SourceClass fd = this.functions.get(retType);
    if (fd == null) return null;
    MethodInfo[] methodsFound = info.getMethodArray(methodStr);
    if ((methodsFound != null) && (methodsFound.length > 0)) {
      return methodsFound[0]; //如果找到的话，就只返回第一个
    }

    String methodDefinitionName = retType + "~~" + methodStr;
    TypeNode returnType = new TypeNode(this.className);
    MethodDeclaration methodDecl = new MethodDeclaration();
    methodDecl.setMemberName(methodStr);
    methodDecl.setDisplayName(methodDefinitionName);
    methodDecl.addTypeNode(returnType);
    fd.appendMemberNode(methodDecl);

    MethodInfo methodSym = TypeFactory.toMethodSymbol(this.symbols, methodDecl);
    info.addMethod(methodSym);
    return methodSym;
  }

  /**
   * Makes targetType, a variable name here, exist both as a variable of localFunction and as a
   * field of the functionName class. The first call that finds that class known claims its node as
   * rootFunction. When only the field exists, a clone of it typed className is added to
   * localFunction. When both exist, nothing is added.
   */
  private void declareVariable(String targetType, SourceLocation reference)
  {
    FieldDeclaration fieldDecl = null;
    FieldDeclaration localDecl = null;
    ClassSymbol info = this.symbols.findClass(this.functionName);
    if ((rootFunction == null) &&
      (info != null) && (!(info instanceof UnknownClassInfo))) {
      rootFunction = info.getReferent();
      this.rootOwned = true;
    }
    // Runs on every call, not only the claiming one, so the localFunction of whichever instance
    // gets here first replaces rootFunction in nodes.
    if ((rootFunction != null) && (this.nodes.indexOfChild(rootFunction) != -1)) {
      this.nodes.replaceChild(rootFunction, this.localFunction);
    }
    if ((info != null) && (!(info instanceof UnknownClassInfo))) {
      MemberSymbol fsym = info.getField(targetType);
      if (fsym != null) {
        fieldDecl = fsym.getReferent();
      }
    }
    FieldDeclaration[] lvars = this.localFunction.getVariables();

    for (int i = 0; i < lvars.length; i++) {
      if (targetType.equals(lvars[i].getIdentifier())) {
        localDecl = lvars[i];
        break;
      }
    }
    // Neither a field nor a local exists: a new declaration goes to localFunction (as a clone) and
    // to rootFunction if claimed, typed className, and is registered. Only a local exists: a clone
    // of it, typed className, goes to rootFunction if claimed and is registered.
    if (fieldDecl == null) {
      if (localDecl == null) {
        fieldDecl = new FieldDeclaration(reference);
        fieldDecl.setMemberName(targetType);
        this.localFunction.addFieldDeclaration((FieldDeclaration)fieldDecl.clone());
      }
      else {
        fieldDecl = (FieldDeclaration)localDecl.clone();
      }
      TypeNode tr = new TypeNode(this.className);
      fieldDecl.replaceType(tr);
      if (rootFunction != null) {
        rootFunction.addFieldDeclaration(fieldDecl);
      }
      MemberSymbol fs = new MemberSymbol(info, targetType, TypeFactory.toType(this.symbols, tr), ModifierSet.EMPTY, null, fieldDecl);
      this.symbols.indexField(fs, fieldDecl);
    }
    else if (localDecl == null) {
      // The field exists but localFunction has no such variable, so a clone of the field is added,
      // retyped to className.
      fieldDecl = (FieldDeclaration)fieldDecl.clone();
      fieldDecl.setMemberName(targetType);

      TypeNode tr = new TypeNode(this.className);
      fieldDecl.replaceType(tr);
      this.localFunction.addFieldDeclaration(fieldDecl);
    }
  }

  /**
   * Makes parentless type infos canonical by qualified name. The first one stored under a name is
   * returned for each later one with that name. Null or parented infos are returned unchanged.
   */
  ParameterDeclaration internTypeInfo(ParameterDeclaration typeInfo) {
    if ((typeInfo == null) || (typeInfo.getParent() != null)) {
      return typeInfo;
    }

    ParameterDeclaration existing = this.typeInfos.get(typeInfo.getQualifiedName());
    if (existing == null) {
      this.typeInfos.put(typeInfo.getQualifiedName(), typeInfo);
      existing = typeInfo;
    }
    return existing;
  }

  /**
   * Maps a declaration to the declaration its symbol refers to. With an enclosing class, that
   * class's methods are searched for a declared name equal to func's display name; without one,
   * the pool is asked by display name. Every failure (unknown class, no methods, no match, no
   * referent) returns func, so a non-null input never gives null.
   */
  MethodDeclaration resolveCall(MethodDeclaration func) {
    if (func == null) {
      return func;
    }

    MethodInfo methodSym = null;
    SourceClass td = func.getEnclosingMethod();
    if (td != null) {
      String baseName = td.getName();
      ClassSymbol info = this.symbols.findClass(baseName);

      Collection methods = null;
      if ((info == null) || ((info instanceof UnknownClassInfo))) {
        return func;
      }
      methods = info.getMethods();
      if ((methods == null) || (methods.size() < 1)) {
        return func;
      }

      for (Object item : methods) {
        MethodInfo mi = (MethodInfo)item;
        if (mi.getDeclaredName().equals(func.getDisplayName())) {
          methodSym = mi;
          break;
        }
      }
    } else {
      methodSym = this.symbols.getMethod(func.getDisplayName());
      if ((methodSym == null) || ((methodSym instanceof UnknownMethodInfo))) {
        return func;
      }
    }

    if (methodSym == null) {
      return func;
    }

    MethodDeclaration resolvedFn = methodSym.getReferent();
    if (resolvedFn == null) {
      return func;
    }
    return resolvedFn;
  }

  /**
   * Resolves funcName for receivers typed by fdSet, binds callExpr and returns the declaration
   * found. First, a single named type climbs its single-supertype chain. Next, the supertypes of
   * all named types are searched breadth-first and the common ancestor chain is climbed. Last,
   * resolveMethod is used. A class with several methods of that name makes it return null, with
   * nothing bound.
   */
  protected MethodDeclaration inferReturnType(TypeSet fdSet, String funcName, MethodInvocation callExpr)
  {
    MethodDeclaration resolvedFn = null;
    MethodInfo[] methodSyms = null;
    MethodInfo methodSym = null;
    TypeNode[] tref = fdSet.toArray();
    TypeSet mergedTypes = new TypeSet(this.symbols);
    if ((tref.length == 1) && (tref[0].hasTypeName())) {
      String baseInheritedName = tref[0].getTypeName();
      ClassSymbol baseInherited = this.symbols.findClass(baseInheritedName);

      while ((baseInherited != null) && (!(baseInherited instanceof UnknownClassInfo))) {
        methodSyms = null;
        methodSyms = baseInherited.getMethodArray(funcName);
        // Here an overloaded name does not stop the walk; it moves on to the supertype.
        if ((methodSyms != null) && (methodSyms.length == 1)) {
          methodSym = methodSyms[0];
          resolvedFn = methodSym.getReferent();
          break;
        }
        ClassSymbol[] inherited = baseInherited.getSupertypes();
        if (inherited.length == 1) {
          baseInherited = inherited[0];
        }
        else
        {
          // The chain is followed only through exactly one supertype, so a class with none or
          // several ends this step.
          baseInherited = null;
        }
      }
    }
    if (resolvedFn == null) {

      for (int i = 0; i < tref.length; i++) {
        if (!tref[i].hasTypeName())
          continue;
        String declaredName = tref[i].getTypeName();
        ClassSymbol baseClass = this.symbols.findClass(declaredName);
        if ((baseClass == null) || ((baseClass instanceof UnknownClassInfo)))
        {
          // A single unknown type discards the classes already gathered, so this step finds
          // nothing.
          mergedTypes.clear();
          break;
        }

        // querySet is the current level, nextSet the supertypes found for the next level, and
        // markedSet the classes already scanned. Removing marked classes means each class is
        // scanned once even where hierarchies join.
        HashSet<ClassSymbol> querySet = new HashSet();
        Object nextSet = new HashSet();
        HashSet<ClassSymbol> markedSet = new HashSet();
        querySet.add(baseClass);
        // 广度优先遍历所有父类型
        while (!querySet.isEmpty())
        {
          for (ClassSymbol sym : querySet) {
            methodSyms = null;
            methodSyms = sym.getMethodArray(funcName);
            if ((methodSyms != null) && (methodSyms.length > 1)) {
              return null;
            }
            if ((methodSyms != null) && (methodSyms.length == 1)) {
              // Records classes that declare exactly one method of that name; the common ancestor
              // of these is climbed next.
              mergedTypes.addSymbol(sym);
            }
            ClassSymbol[] inherited1 = sym.getSupertypes();
            for (ClassSymbol supInfo : inherited1) {
              ((Set)nextSet).add(supInfo);
            }
            markedSet.add(sym);
          }
          querySet.addAll((Collection)nextSet);
          ((Set)nextSet).clear();
          querySet.removeAll(markedSet);
        }
      }
      if (mergedTypes.size() > 0) {
        ClassSymbol ancestor = mergedTypes.findCommonAncestor();
        if (ancestor != null) {
          while (ancestor != null) {
            methodSyms = null;
            methodSyms = ancestor.getMethodArray(funcName);
            if ((methodSyms != null) && (methodSyms.length > 1)) {
              return null;
            }
            if ((methodSyms != null) && (methodSyms.length == 1)) {
              methodSym = methodSyms[0];
              resolvedFn = methodSym.getReferent();
              break;
            }
            ClassSymbol[] inherited1 = ancestor.getSupertypes();

            if ((inherited1 == null) || (inherited1.length == 0)) {
              ancestor = null;
            }
            else
            {
              if (inherited1.length > 1)
              {
              }

              // When there are several supertypes, only the first is followed.
              ancestor = inherited1[0];
            }
          }
        }
      }
    }
    if (resolvedFn == null) {
      int declaredCount = 0;
      String declaredName = null;
      for (int i = 0; i < tref.length; i++) {
        if (tref[i].hasTypeName()) {
          declaredCount++;
          declaredName = tref[i].getTypeName();
        }
      }
      MethodInfo funcSym = null;

      // Runs only when exactly one entry is named and that class is missing, unknown or already in
      // functions. For example, fdSet {Foo} with Foo unknown makes class Foo and method
      // Foo~~funcName. The call is bound, but null is returned because resolvedFn stays null.
      if ((declaredCount == 1) && ((this.symbols.findClass(declaredName) == null) || ((this.symbols.findClass(declaredName) instanceof UnknownClassInfo)) || (this.functions.get(declaredName) != null)))
      {
        funcSym = resolveMethod(declaredName, funcName);
      }
      if (funcSym != null) {
        callExpr.setBinding(funcSym); //如果找到那么就进行设置绑定
        callExpr.setName(funcSym.getName());

        if (!this.visitedNames.contains(callExpr.getQualifiedName())) {
          this.visitedNames.add(callExpr.getQualifiedName());
        }
      }
    }
    else {
      callExpr.setBinding(methodSym);
      callExpr.setName(methodSym.getName());

      if (!this.visitedNames.contains(callExpr.getQualifiedName())) {
        this.visitedNames.add(callExpr.getQualifiedName());
      }
    }
    return resolvedFn;
  }

  /**
   * Returns the declaration of field name on the class named by srcTypeSpec, or null if the type
   * is missing or unnamed. If that class is functionName, declareVariable first records name as a
   * variable. Unknown classes are made, and with creates set a missing field is added, typed
   * className, and registered. Any symbol found or made binds srcMemberAccess unless it is already
   * resolved.
   */
  protected FieldDeclaration resolveVariable(TypeNode srcTypeSpec, String name, VariableReference srcMemberAccess, boolean creates)
  {
    MemberSymbol srcFieldSym = null;
    FieldDeclaration srcFieldDecl = null;
    ClassSymbol srcInfo = null;

    if (srcTypeSpec == null)
      return null;
    if (!srcTypeSpec.hasTypeName())
      return null;
    String srcClassName = srcTypeSpec.getTypeName();
    if (this.functionName.equals(srcClassName)) {
      // srcMemberAccess must not be null on this path.
      declareVariable(name, srcMemberAccess.getSourceInfo());
    }

    srcInfo = this.symbols.findClass(srcClassName);
    if ((srcInfo == null) || ((srcInfo instanceof UnknownClassInfo)))
    {
      srcInfo = createFunction(srcClassName);
    }

    srcFieldSym = srcInfo.getField(name);
    if (srcFieldSym != null) {
      srcFieldDecl = srcFieldSym.getReferent();
    } else {
      if (creates) {
        SourceClass td = srcInfo.getReferent();
        if (td == null) {
          // A symbol may have no class node; classes made in this pass are then found through
          // functions.
          td = this.functions.get(srcClassName);
        }
        if (td == null) return null;
        srcFieldDecl = new FieldDeclaration(td.getSourceInfo());
        srcFieldDecl.setMemberName(name);
        TypeNode fd = new TypeNode(td.getSourceInfo());
        fd.setTypeName(this.className);
        srcFieldDecl.replaceType(fd);
        td.addFieldDeclaration(srcFieldDecl);
        srcFieldSym = new MemberSymbol(srcInfo, name, TypeFactory.toType(this.symbols, fd), ModifierSet.EMPTY, null, srcFieldDecl);
        srcInfo.addField(srcFieldSym);
        this.symbols.indexField(srcFieldSym, srcFieldDecl);
      }
    }
    if ((srcFieldSym != null) && (!srcMemberAccess.isResolved())) {
      srcMemberAccess.setBinding(srcFieldSym);
    }
    return srcFieldDecl;
  }
}
