package cn.com.solbevel;

/**
 * Attaches SSA variable versions to variable references.
 */
class PhiVisitor extends DefaultNodeVisitor<BasicBlock, Object> {
  /**
   * Whether declarations for which {@code isAccessible} holds are still visited.
   */
  private final boolean includeLocal;

  /**
   * When includeLocal is false, references to declarations with isAccessible get no SSA version.
   */
  PhiVisitor(boolean includeLocal) {
    this.includeLocal = includeLocal;
  }

  @Override
  public Object visit(PairNode pairNode, BasicBlock basicBlock) {
    ResolvedType call = pairNode.initialize();
    call.accept(this, basicBlock);
    return null;
  }

  @Override
  public Object visit(Link link, BasicBlock basicBlock) {
    link.initialize().accept(this, basicBlock);
    return null;
  }

  @Override
  public Object visit(FunctionCall callNode, BasicBlock basicBlock) {
    // Children are visited first, so argument reads get their versions before by-reference
    // arguments receive new ones.
    Object ret = super.visit(callNode, basicBlock);
    // arguments passed by reference get a new version.
    for (ResolvedType argExpr : callNode.getArguments()) {

      ResolvedType target = argExpr;
      // A named variable is looked up to its declaration, which is then checked for a REF
      // operator.
      if (target instanceof VarNode && ((VarNode) target).isNamedVar()) {
        target = ExpressionNames.findDeclaration((VarNode) target);
      }
      if (target instanceof UnaryNode) {
        UnaryNode op = (UnaryNode) target;
        if (op.getSymbol() != Operator.REF) {
          continue;
        }
        // Only operands that asInstanceMember resolves are versioned. Passing false keeps any
        // version already attached.
        Expression operand = ExpressionNames.asInstanceMember(op.getOperand());
        if (operand == null) {
          continue;
        }

        visitReference(op.getOperand(), operand, basicBlock, false);
      }
    }
    return ret;
  }

  @Override
  public Object visit(ValueHolderNode holder, BasicBlock basicBlock) {
    // A holder is versioned exactly like a function call, so it must be a FunctionCall.
    return this.visit((FunctionCall) holder, basicBlock);
  }

  @Override
  public Object visit(UnaryNode unaryNode, BasicBlock basicBlock) {
    return super.visit(unaryNode, basicBlock);
  }

  @Override
  public Object visit(Assignment assignment, BasicBlock basicBlock) {
    // The value is visited before the target, so reads on the right see the version before this
    // assignment.
    assignment.getValue().accept(this, basicBlock);

    Expression name = assignment.getTarget();
    if (name != null) {
      visitReference(assignment.getTarget(), name, basicBlock, true);
    } else {
      assignment.getTarget().accept(this, basicBlock);
    }
    return null;
  }

  /**
   * Attaches the current SSA version to a variable reference.
   */
  @Override
  public Object visit(VarNode ref, BasicBlock meta) {
    VariableDeclaration declaration = ref.getVarDecl();
    if (declaration != null &&
        declaration.isAccessible() &&
        !this.includeLocal) {
      return null;
    }
    // No attribute is set when no version can be created.
    SsaVariable info = SsaVariable.getOrCreateExpr(ref, meta);
    if (info == null) {
      return null;
    }
    ref.setObjectAttribute(SsaTransform.ssaVarKey, info);
    return null;
  }

  @Override
  public Object visit(VariableDeclaration ref, BasicBlock bb) {
    TypeRef type = ref.getType();
    // Only declarations of a known type that are not static or global get an initial version. The temporary
    // VarNode is attached to the declaration's parent first.
    if (!type.isUnknown() && !ref.isStaticOrGlobal()) {
      VarNode varNode = new VarNode(ref);
      varNode.attachToParent(ref.getParent());
      // create the current version.
      SsaVariable.lookupExprVersion(varNode, bb);
    }
    return super.visit(ref, bb);
  }

  /**
   * Versions a written variable. Non-lvalues and trivial copies are only visited as reads. Without
   * overwrite, a variable with a non-empty scope is skipped.
   */
  private Object visitReference(ResolvedType valueNode,
                                Expression target,
                                BasicBlock bb,
                                boolean overwrite) {
    if (!target.isVariable()) {
      valueNode.accept(this, bb);
      return null;
    }
    if (SsaTransform.isTrivialCopy(target)) {
      valueNode.accept(this, bb);
      return null;
    }

    if (!overwrite && target.asVariable().getVarDecl().getScope().getChildCount() > 0) {
      return null;
    }

    VarNode targetVar = target.asVariable();
    SsaVariable targetInfo = SsaVariable.lookupExprVersion(targetVar, bb);
    if (targetInfo == null) {
      return null;
    }
    // Without overwrite, an existing version is kept.
    if (overwrite || (targetVar.getObjectAttribute(SsaTransform.ssaVarKey) == null)) {
      targetVar.setObjectAttribute(SsaTransform.ssaVarKey, targetInfo);
    }

    return null;
  }
}
