/*
 * Walks AST nodes and appends a flat text key for each one to a shared StringBuffer, using marker
 * tokens such as :new:, :=:, :.: and :*: to keep node kinds apart. Each visit method writes its
 * own tokens and recurses through accept on the relevant children, so the output follows the order
 * of the visits. Local variables are replaced by the text of the value their SSA version resolves
 * to. Class declarations and compilation units are rejected by assertion. The emit flag chooses
 * between a rebuilt type spelling and plain toString text for composite nodes.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.TextUtils;
import java.util.List;

/**
 * Appends the iid string of the visited nodes to a buffer.
 */
public class IidStringVisitor extends DefaultNodeVisitor<Void, Void> {
  private final StringBuffer out;
  /**
   * Off by default, so CompositeNode visits append node.toString(). When set, they spell out the
   * modifiers, the name, the pointer depth and the array dimensions.
   */
  boolean emit=false;

  public IidStringVisitor(StringBuffer out) {
    this.out = out;
  }

  protected void emit(String s) { out.append(s); }
  protected void emitAll(String[] ss) { for (String s : ss) out.append(s); }

  @Override public Void visit(NestedNode n, Void v) {
    emit(":new:");
    CompositeNode type = n.getOwner();
     type.accept(this, v);

    List<ResolvedType> indices = n.getChildren();
    // dimensions without an index expression
    for (int i = 0; i < type.getFlags()-indices.size(); i++) emit("[]");
    for (ResolvedType index : indices){
    	if(index!=null){
    		index.accept(this, v);
    	}
    }
    if(n.getChildren().isEmpty()){
    	emit("()");
    }
    return null;
  }


  @Override public Void visit(Assignment n, Void v) {
	  n.getTarget().accept(this, v);
    emit(":=:");
    n.getValue().accept(this, v);
    emit(";");
    return null;
  }


  @Override public Void visit(Block b, Void v) {
    emit("{");
    for (Statement s : b.getChildren()) {
      // Only the class name of each statement is written, not its content, so for two statements
      // of classes A and B the block gives {A;B;}.
      emit(s.getClass().getSimpleName()); emit(";");
    }
    emit("}");
    return null;
  }

  @Override public Void visit(SingleChildBlock x, Void v) {
    x.acceptChildren(this, v);
    emit(";");
    return null;
  }

  @Override public Void visit(ClassDecl n, Void v) {
    // Assertion only: with assertions disabled, these nodes add nothing to the buffer and the walk
    // goes on.
    assert false : "Bad node for iid string generation";
    return null;
  }
  @Override public Void visit(CompilationUnit n, Void v) {
    assert false : "Bad node for iid string generation";
    return null;
  }

  @Override
  public Void visit(Binding2 n, Void v){
	  n.acceptChildren(this, v);
    emit(";");
    return null;
  }

  @Override public Void visit(FieldAccessExpr n, Void v) {
	  // The name node text comes first in brackets, then the parenthesized receiver and :.:, then
	  // the field name, e.g. [T](r):.:f. Without a receiver it is just [T]f.
	  emit("[");
	  if(n.getNameNode()!=null)
		  n.getNameNode().accept(this, v);
	  else
		  emit("UnknownType");
	 emit("]");
    if (n.getReceiver() != null) {
    	emit("(");
      n.getReceiver().accept(this, v);
    	emit(")");
    	emit(":.:");
    }
    emit(n.getFieldName());
    return null;
  }

  @Override
  public Void visit(VariableDeclaration n, Void v) {
    emit(n.getHandler().toString());
    n.getScope().accept(this, v);
    emit(n.getName());
    emit(";");
    return null;
  }

  @Override
  public Void visit(FunRefExpr n, Void v) {
	  emit("->");
	  if(n.getFirstFunMeta() != null)
		  emit(n.getFirstFunMeta().getName());
	  else
		  emit("<funptr>");
	  return null;
  }
  @Override
  public Void visit(FunctionCall n, Void v) {
	  // The call target is the resolved function's name if there is one, else the enclosing node's
	  // text after -->, else a placeholder name. The comma-separated arguments follow in
	  // parentheses.
	  if(n.resolveFunction() != null){
		  emit("->");
		  emit(n.resolveFunction().getName());
	  }
	  else if(n.getEnclosingNode() != null){
		  emit("-->");
		  emit("(");
		  n.getEnclosingNode().accept(this, v);
		  emit(")");
	  }
	  else{
		  emit("->");
		  emit("\"<unnamedfunction>\"");
	  }

	  emit("(");
	  List<Expression> args = n.getArguments();
	  for (int i = 0; i < args.size(); i++) {
	    args.get(i).accept(this, v);
	    if (i + 1 < args.size()) { emit(","); }
	  }
	  emit(")");

	  return null;
  }


  
  /**
   * Writes the modifiers, return type, name and parameter types as one declaration string ending
   * in );. STATIC is removed first when the function's language reports isGlobal. A variadic
   * function with parameter types A and B ends in A,B,...); and one with no parameters ends in
   * (...);.
   */
  public void emitMethodDecl(FunctionDescriptor functype) {
	    ModifierSet modifiers = functype.getHandler();

	    if (functype.getLanguage().isGlobal()) {
	      modifiers = modifiers.without(Modifier.STATIC);
	    }

	    emitModifiers(modifiers);
	    emitParamType(functype.getMethodType());
	    emit(functype.getName()); emit("(");
	    TypeRef[] argTypes = functype.getParamTypes();
	    for (int i = 0; i < argTypes.length; i++) {
	      emitParamType(argTypes[i]);
	      if (i < argTypes.length - 1) {
	        emit(",");
	      }
	    }
	    if (functype.isVariadic()) {
		      if (argTypes.length > 0) { emit(","); }
		      emit("...");
		    }
	    emit(");");
	  }

  @Override
  public Void visit(FunDecl n, Void v) {
	  emitMethodDecl(n.resolveFunMeta());
	  return null;
  }

  @Override public Void visit(LabelNode exp, Void v) {
    emit("goto;");
    return null;
  }

  @Override
  public Void visit(PairNode n, Void v) {
    // Only the condition, child 0, is written, and the other children are not visited. The while
    // visit below does the same, and labels write the fixed text goto; whatever their target.
    emit("if("); n.getChild(0).accept(this, v); emit(");"); return null;
  }

  @Override public Void visit(LiteralExpression e, Void v) {
    switch (e.kind()) {
    // Booleans come out as :true: or :false:. A null literal is written as 0 in C-family modules,
    // the same text as an integer zero, and as :null: elsewhere.
    case STRING: emit(""+'"'+ExpressionNames.escapeJava(e.getText())+'"'); break;
    case CHAR:   emit(""+'\''+ExpressionNames.escape(Character.toString(e.charValue()), true)+'\''); break;
    case BOOLEAN:emit(":"+Boolean.toString(e.booleanValue())+":"); break;
    case INT:    emit(Integer.toString(e.intValue())); break;
    case LONG:   emit(Long.toString(e.longValue())); break;
    case FLOAT:  emit(Float.toString(e.floatValue())); break;
    case DOUBLE: emit(Double.toString(e.doubleValue())); break;
    case NULL:  if(e.getEnclosingModule().getLanguage().isCFamily()){
    	 emit("0");
    }else
    	emit(":null:"); break;
    case CLASS:  emit("\"class\""); break;
    default: assert false;
    }
    return null;
  }

  @Override public Void visit(ArrayTypeNode exp, Void v) {
    // An array type whose left side is a pointer type, and whose right side is a literal with a
    // type set equal to IntegerConstant.ZERO, is written as the pointer alone. Any other shape
    // writes all of its children.
    if (exp.getLeft() instanceof PointerType && exp.getRight() instanceof LiteralExpression &&
        IntegerConstant.ZERO.equals(exp.getRight().getTypeSet()))
      exp.getLeft().accept(this, v);
    else
      exp.acceptChildren(this, v);
    return null;
  }


  @Override public Void visit(PointerType exp, Void v) {
    emit("(:*:");
    exp.getPointedType().accept(this, v);
    emit(")");
    return null;
  }

  @Override public Void visit(EmptyList exp, Void v) { return null; }

  @Override public Void visit(UnaryNode exp, Void v) {
	  
    // Every operator node is parenthesized. A symbol that reports isUnary is written in prefix
    // form such as (-x). Any other symbol writes operand, symbol and alternate, e.g. (a+b).
    emit("(");
    if (exp.getSymbol().isUnary()) {
      emit(exp.getSymbol().getSymbol());
      exp.getOperand().accept(this, v);
    } else {
      exp.getOperand().accept(this, v);
      emit(exp.getSymbol().getSymbol());
      exp.getAlternate().accept(this, v);
    }
    emit(")");
    return null;
  }


  @Override
  public Void visit(TerminalStatement n, Void v) {
    // Children get a null argument instead of v, which is the same thing, since v is of type Void.
    n.acceptChildren(this, null);
    emit(";");
    return null;
  }

  @Override
  public Void visit(CompositeNode node, Void v){
	  if(emit){
    emitModifiers(node.getHandler());
    // A type name with a found declaration is looked up in the primary name table, and a blank
    // result becomes anon_type. A function formula writes its return type and child parameters in
    // parentheses. Anything else uses the raw type name.
    if (node.findDeclaration(node.getTypeName()) != null) {
      String className = NameTable.getPrimaryContext().lookupType(node.getTypeName(), node.getSymbolScope()).getName();
      if (TextUtils.isBlank(className))
        className = "anon_type";
      emit(className);
    } else if(node.getFormula() instanceof FunctionType){
    	emitParamType(((FunctionType) node.getFormula()).getReturnType());
    	emit("(");
    	List<CompositeNode> params = node.getChildren();
    	for(int i = 0; i < params.size(); i++){
    		params.get(i).accept(this, v);
    		if(i < params.size()-1)
    			emit(",");
    	}
    	emit(")");
    }
    else {
      emit(node.getTypeName());
    }
    // One :*: is added per level of pointer depth and one [] per flag, so T with depth 2 and flags
    // 1 gives T:*::*:[].
    for (int i = 0; i < node.getFormula().getPointerDepth(); i++)
      emit(":*:");
    for (int i = 0; i < node.getFlags(); i++)
      emit("[]");
    return null;
	  }
	  else{
		  emit(node.toString());
		  return null;
	  }
  }

  /**
   * Turns each TypeRef kind into text, recursing for element, target and parameter types. Arrays,
   * pointers and references add a suffix after the inner text, and a function type becomes
   * (ret,[p1,p2]). Any kind not listed here goes to CompareUtils.unexpected.
   */
  private void emitParamType(TypeRef t) {
    if (t instanceof PrimitiveParamType) {
      emitTypeName(((PrimitiveParamType)t).getKind());
    } else if (t instanceof ClassType) {
      String type = ((ClassType)t).getDefinition().getName();
      if (TextUtils.isBlank(type)) {
        type = "::anon_type::";
      }
      emit(type);
    } else if (t instanceof ArrayParamType) {
      emit(((ArrayParamType)t).getName());
    } else if (t instanceof ArrayTypeBase) {
      emitParamType(((ArrayTypeBase)t).getElementType()); emit("[]");
    } else if (t instanceof PointerTypeRef) {
      emitParamType(((PointerTypeRef)t).getTarget()); emit(":*:");
    } else if (t instanceof ReferenceType) {
      emitParamType(((ReferenceType)t).getTarget()); emit("&");
    } else if (t instanceof FunctionType) {
      FunctionType ft = (FunctionType)t;
      emit("("); emitParamType(ft.getReturnType()); emit(",[");
      for (int i = 0; i < ft.getParams().length; i++) {
        emitParamType(ft.getParams()[i]);
        if (i + 1 < ft.getParams().length) { emit(","); }
      }
      emit("])");
    } else if (t instanceof ListFormula) {
      // unknown type
      emit("::unknown_type::");
    } else if (t instanceof AnyType) {
      emit("::any_type::");
    } else {
      CompareUtils.unexpected(t);
    }
  }

  @Override public Void visit(VarNode x, Void v) {
    VariableDeclaration d = x.getVarDecl();
    VariableDeclaration decl = CanonicalResolver.findCanonicalDecl(d);
    
    // A static or global canonical declaration is written by its name, or by its full scoped name
    // when it is static and has one.
    if (decl != null && decl.isStaticOrGlobal()) {
      if (decl.containsModifiers(Modifier.STATIC) && decl.getScopedName() != null)
        emit(decl.getScopedName().getFullName());
      else
        emit(decl.getName());
    } else if(!d.isStaticOrGlobal()) {
      // potentially a pass-through local
      SsaVariable vers = SsaFlowUtil.resolveExprVersion(x);
      if (vers != null) {
        ResolvedType value = SsaFlowUtil.findTerminalValue(vers);
        // A non-static local is written as the text of the terminal value of its SSA version, so a
        // variable that only passes a value through yields that value's text. The value is skipped
        // when it sits in the same statement as the use, or when it is a NestedNode in a Java
        // module. A local with no version or no value writes nothing.
        if (value != null && (!(value instanceof NestedNode) || !x.getEnclosingModule().getLanguage().isJava()) && value.getEnclosingStatement() != x.getEnclosingStatement())
          value.accept(this, v);
      }
    }
    return null;
  }

  /**
   * Writes only the canonical declaration's name, and nothing when there is no such declaration or
   * its name is blank.
   */
  public Void visitSymbol(VariableDeclaration x, Void v) {
    
    VariableDeclaration decl = CanonicalResolver.findCanonicalDecl(x);
    if (decl != null && !TextUtils.isBlank(decl.getName()))
      emit(decl.getName());
    return null;
  }

  @Override public Void visit(Link loop, Void v) {
    emit("while("); loop.getChild(0).accept(this, v); emit(");"); return null;
  }

  protected final void emitModifiers(ModifierSet modifiers) {
    emitAll(IdentifiedSymbol.getModifierNames(modifiers));
  }

  protected final void emitTypeName(DataType typeName) {
    emit(IdentifiedSymbol.getTypeName(typeName));
  }


}
