/*
 * Decides whether two program trees match by walking them in parallel. Each visit override casts
 * its untyped argument to ProgramNode and hands both nodes to a matchX method for that node kind.
 * Most match methods first require the other node to be the same kind. They then compare local
 * data such as names, symbols, literals or list sizes. Next they recurse by calling accept(this,
 * counterpart) on corresponding children, returning at the first mismatch. Several kinds are
 * compared only by identity, so two separately built but equal nodes of those kinds do not match.
 * The visitor keeps no state, so one instance can be shared across calls.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;

/**
     * A tree node visitor that ensures that two trees have an identical structure,
     * identical constants, and representations of the same source code constructs.
     */
    class EqualityVisitor implements NodeVisitor<Object, Boolean> {
        /**
         * The owners are compared before the children, so a differing owner ends the match without
         * touching either child list.
         */
        public Boolean matchInvocation(NestedNode n, ProgramNode arg) {
            if (!(arg instanceof NestedNode)) {
                return false;
            }
            NestedNode rhs = (NestedNode) arg;
            boolean owner = n.getOwner().accept(this, rhs.getOwner());
            if (!owner) {
                return owner;
            }
            List<ResolvedType> left = n.getChildren();
            List<ResolvedType> right = rhs.getChildren();
            // Checking sizes first means the indexed loop below never reads past the end of the
            // right-hand list.
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                ResolvedType t1 = left.get(i);
                ResolvedType t2 = right.get(i);
                // A null slot matches only a null slot at the same index. A non-null left child
                // runs its own visitor against the right child. For example, children [a, null]
                // against [a', null] match exactly when a matches a'.
                boolean b = t1 == null ? t2 == null : t1.accept(this, t2);
                if (!b) {
                    return b;
                }
            }
            return true;
        }

        public Boolean matchStatement(ValueHolderNode n, ProgramNode arg) {
            // A statement holder uses the same name, argument and alternate-call rules as a plain
            // function call. The cast requires each ValueHolderNode passed here to also be a
            // FunctionCall, or a ClassCastException is thrown.
            return matchCompound((FunctionCall) n, arg);
        }

        public Boolean matchBinding(final BinaryNode n, final ProgramNode arg) {
            if (!(arg instanceof BinaryNode)) {
                return false;
            }
            final BinaryNode rhs = (BinaryNode) arg;
            // The left operands are compared first, and the right side is visited only when they
            // agree.
            boolean lhs = n.getLeft().accept(this, rhs.getLeft());
            if (!lhs) {
                return false;
            }
            return n.getRight().accept(this, rhs.getRight());
        }

        public Boolean matchReference(final PairNode n, final ProgramNode arg) {
            // Matching is by reference only, so a structurally equal copy of this node does not
            // match.
            if (n == arg) {
                return true;
            }
            return false;
        }

        public Boolean matchDelegated(final TripleNode n, final ProgramNode arg) {
            // A TripleNode is matched with the PairNode rule, which is identity, through the cast.
            return matchReference((PairNode) n, arg);
        }

        public Boolean matchConversion(final ArrayTypeNode n,
                final ProgramNode arg) {
            // This check is stricter than matchBinding's own BinaryNode test. An ArrayTypeNode
            // matches only another ArrayTypeNode, and only then are both compared operand by
            // operand.
            if (!(arg instanceof ArrayTypeNode)) {
                return false;
            }
            return matchBinding((BinaryNode) n, arg);
        }

        public Boolean matchDerived(final NamedNode n, final ProgramNode arg) {
            // Requires the other node to be a NamedNode before applying the function-call
            // comparison, so a FunctionCall of another subtype never matches here.
            if (!(arg instanceof NamedNode)) {
                return false;
            }
            return matchCompound((FunctionCall) n, arg);
        }

        public Boolean matchConstantValue(final LiteralExpression n, final ProgramNode arg) {
            if (!(arg instanceof LiteralExpression)) {
                return false;
            }
            final LiteralExpression constant = (LiteralExpression) arg;
            // The kinds must agree before any value accessor is called, so each case reads the
            // same typed value from both sides.
            if (n.kind() != constant.kind()) {
                return false;
            }
            switch (n.kind()) {
            case STRING:
                return n.getText().equals(constant.getText());
            case CHAR:
                return n.charValue() == constant.charValue();
            case BOOLEAN:
                return n.booleanValue() == constant.booleanValue();
            case INT:
                return n.intValue() == constant.intValue();
            case LONG:
                return n.longValue() == constant.longValue();
            case FLOAT:
                // Uses primitive ==, so a NaN literal never matches another NaN, while 0.0f
                // matches -0.0f. The DOUBLE case below behaves the same way.
                return n.floatValue() == constant.floatValue();
            case DOUBLE:
                return n.doubleValue() == constant.doubleValue();
            case NULL:
                // Once both kinds are NULL there is no payload left to compare, so any two null
                // literals match.
                return true;
            case CLASS:
                return n.classValue().equals(constant.classValue());
            default:
                // An unlisted kind trips the assertion when assertions are enabled, and otherwise
                // yields false.
                assert false;
                return false;
            }
        }

        public Boolean matchComponent(final Expression n, final ProgramNode arg) {
            return null;
        }

        public Boolean matchTemplate(final IndexedAccess n, final ProgramNode arg) {
            // As with matchConversion, the exact kind is required before both sides are compared
            // as binary nodes.
            if (!(arg instanceof IndexedAccess)) {
                return false;
            }
            return matchBinding((BinaryNode) n, arg);
        }

        public Boolean matchAny(final ProgramNode n, final ProgramNode arg) {
            return null;
        }

        public Boolean matchSymbol(final BlockExpression n, final ProgramNode arg) {
            if (!(arg instanceof BlockExpression)) {
                return false;
            }
            final BlockExpression rhs = (BlockExpression) arg;
            // The name must be non-null on the left side. The receivers are walked only when the
            // names are equal.
            if (!n.getFieldName().equals(rhs.getFieldName())) {
                // Quick equality check
                return false;
            }
            return n.getReceiver().accept(this, rhs.getReceiver());
        }

        public Boolean matchAnchor(final EmptyList n, final ProgramNode arg) {
            // Only the same instance matches.
            if (n == arg) {
                return true;
            }
            return false;
        }

        public Boolean matchUnknown(final UnaryNode n, final ProgramNode arg) {
            return null;
        }

        public Boolean matchWildcard(final TerminalStatement n, final ProgramNode arg) {
            // Any two TerminalStatement nodes match, because no field of either is inspected.
            return arg instanceof TerminalStatement;
        }

        public Boolean matchVisitable(final Statement n, final ProgramNode arg) {
            return null;
        }

        public Boolean matchIdentifier(final MemberReference n, final ProgramNode arg) {
            if (!(arg instanceof MemberReference)) {
                return false;
            }
            final MemberReference rhs = (MemberReference) arg;
            // Only the field names are compared; no child of either reference is visited.
            return n.getFieldName().equals(rhs.getFieldName());
        }

        public Boolean matchHolder(final WrapperNode n, final ProgramNode arg) {
            if (!(arg instanceof WrapperNode)) {
                return false;
            }
            final WrapperNode rhs = (WrapperNode) arg;
            // Both wrappers are unwrapped, and the result is whatever the wrapped nodes' own
            // comparison returns.
            return n.getWrappedNode().accept(this, rhs.getWrappedNode());
        }

        public Boolean matchBlock(final CallNode n, final ProgramNode arg) {
            if (!(arg instanceof CallNode)) {
                return false;
            }
            final CallNode rhs = (CallNode) arg;
            // The sizes are compared first, so the lockstep loop below visits every argument pair
            // and no argument is left unchecked.
            if (n.getCallArguments().size() != rhs.getCallArguments().size()) {
                return false;
            }
            Iterator<TryCatch> I = n.getCallArguments().iterator();
            Iterator<TryCatch> J = rhs.getCallArguments().iterator();
            while (I.hasNext() && J.hasNext()) {
                if (!I.next().accept(this, J.next())) {
                    return false;
                }
            }
            // Either both calls have a tail or neither does. The tails are visited only when
            // present, and the targets are compared last.
            if (n.hasCallTail() != rhs.hasCallTail()) {
                return false;
            }
            if (n.hasCallTail()) {
                if (!n.getCallTail().accept(this, rhs.getCallTail())) {
                    return false;
                }
            }
            return n.getCallTarget().accept(this, rhs.getCallTarget());
        }

        public Boolean matchEnclosing(final CompositeNode n, final ProgramNode arg) {
            // @formatter:off
            if (     arg instanceof CompositeNode &&
                 n.getFormula().equals(
                (( CompositeNode) arg).getFormula())) {
            // @formatter:on
                return true;
            }
            return false;
        }

        public Boolean matchOperator(final UnaryExpression n, final ProgramNode arg) {
            if (!(arg instanceof UnaryExpression)) {
                return false;
            }
            final UnaryExpression rhs = (UnaryExpression) arg;
            // The symbols must be identical before the operands are visited.
            if (n.getSymbol() != rhs.getSymbol()) {
                return false;
            }
            return n.getOperand().accept(this, rhs.getOperand());
        }

        public Boolean matchUnary(final CastNode n, final ProgramNode arg) {
            if (!(arg instanceof CastNode)) {
                return false;
            }
            final CastNode rhs = (CastNode) arg;
            // Only the linked nodes are compared.
            return n.getLinkedNode().accept(this, rhs.getLinkedNode());
        }

        /**
         * A VarNode matches a VarNode whose declaration matches. It also matches an VariableDeclaration
         * through its own declaration, which pairs with matchClassRef.
         */
        public Boolean matchClassType(final VarNode n, final ProgramNode arg) {
            if (arg instanceof VarNode) {
                return n.getVarDecl().accept(this, ((VarNode) arg).getVarDecl());
            }
            if (arg instanceof VariableDeclaration) {
                // The declaration node itself is passed so that matchClassRef can compare it by
                // identity with this variable's declaration. For example, a VarNode whose
                // declaration is d, matched against d, evaluates d.accept(this, d), which returns
                // true.
                return n.getVarDecl().accept(this, arg);
            }
            return false;
        }

        /**
         * A declaration matches only itself, or a VarNode whose declaration is that same instance.
         * This mirrors matchClassType, so a variable and its declaration match in either order.
         */
        public Boolean matchClassRef(final VariableDeclaration n, final ProgramNode arg) {
            if (arg instanceof VariableDeclaration) {
                if (n == arg) {
                    // Compare by identity.
                    return true;
                }
                return false;
            }
            if (arg instanceof VarNode) {
                if (n == ((VarNode) arg).getVarDecl()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public Boolean matchSingleton(final Link n, final ProgramNode arg) {
            // Matching is by identity only.
            if (n == arg) {
                return true;
            }
            return false;
        }

        /**
         * Like every visit override below, this one casts the untyped argument to ProgramNode and
         * forwards it. A non-ProgramNode argument throws ClassCastException. A null argument
         * passes the cast, and the instanceof and identity tests in the match methods treat it as
         * a mismatch.
         */
        @Override
        public Boolean visit(final Link n, final Object arg) {
            return matchSingleton(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final VariableDeclaration n, final Object arg) {
            return matchClassRef(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final VarNode n, final Object arg) {
            return matchClassType(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final CastNode n, final Object arg) {
            return matchUnary(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final UnaryExpression n, final Object arg) {
            return matchOperator(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final CompositeNode n, final Object arg) {
            return matchEnclosing(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final CallNode n, final Object arg) {
            return matchBlock(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final WrapperNode n, final Object arg) {
            return matchHolder(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final MemberReference n, final Object arg) {
            return matchIdentifier(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final Statement n, final Object arg) {
            return matchVisitable(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final TerminalStatement n, final Object arg) {
            return matchWildcard(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final UnaryNode node, final Object arg) {
            return matchUnknown(node, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final EmptyList n, final Object arg) {
            return matchAnchor(n, (ProgramNode) arg);
        }

        @Override
        public Boolean visit(final BlockExpression n, final Object arg) {
            return matchSymbol(n, (ProgramNode) arg);
        }

        /**
         * This is the overload for the base ProgramNode type. It is reached only when a node
         * dispatches to the base type rather than to a more specific visit method.
         */
        @Override
        public Boolean visit(final ProgramNode n, final Object arg) {
            return matchAny(n, (ProgramNode) arg);
        }

		@Override
		public Boolean visit(IndexedAccess n, Object arg) {
			return matchTemplate(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(Expression n, Object arg) {
			return matchComponent(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(LiteralExpression n, Object arg) {
			return matchConstantValue(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(ArrayTypeNode n, Object arg) {
			return matchConversion(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(TripleNode n, Object arg) {
			return matchDelegated(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(PairNode n, Object arg) {
			return matchReference(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(LabelNode n, Object arg) {
			return matchModifier(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FunRefExpr n, Object arg) {
			return matchNamed(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FunDecl n, Object arg) {
			return matchKeyword(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(NamedNode n, Object arg) {
			return matchDerived(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FunCallExpr n, Object arg) {
			return matchAnnotated(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(ValueHolderNode n, Object arg) {
			return matchStatement(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FunctionCall n, Object arg) {
			return matchCompound(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FieldDecl n, Object arg) {
			return matchToken(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(FieldAccessExpr n, Object arg) {
			return matchIgnored(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(ResolvedType n, Object arg) {
			return matchOperand(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(PointerType n, Object arg) {
			return matchValue(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(Binding2 n, Object arg) {
			return matchWrapper(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(Declaration n, Object arg) {
			return matchPlaceholder(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(BinaryExpr n, Object arg) {
			return matchUnsupported(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(CompilationUnit n, Object arg) {
			return matchConstant(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(ClassDecl n, Object arg) {
			return matchMarker(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(TryCatch n, Object arg) {
			return matchParameter(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(SingleChildBlock n, Object arg) {
			return matchParenthesized(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(Block n, Object arg) {
			return matchSentinel(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(OperatorExpression nullOperator, Object arg) {
			return matchCast(nullOperator, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(Assignment n, Object arg) {
			return matchAssignment(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(BinaryNode n, Object arg) {
			return matchBinding(n, (ProgramNode) arg);
		}

		@Override
		public Boolean visit(NestedNode node, Object arg) {
			return matchInvocation(node, (ProgramNode) arg);
		}

		/**
		 * Used directly for function calls and reused by the holder, named and call-expression
		 * rules, so any change here affects all four.
		 */
		public Boolean matchCompound(FunctionCall n, ProgramNode rhs) {
            if (!(rhs instanceof FunctionCall)) {
                return false;
            }
            FunctionCall rhs1 = (FunctionCall) rhs;
            // A null raw name on the left never matches, not even another null name. This is
            // unlike matchNamed, where two null names match.
            if (n.getRawName() == null || !n.getRawName().equals(rhs1.getRawName())) {
                return false;
            }
            List<Expression> lhsArgs = n.getArguments();
            List<Expression> rhsArgs = rhs1.getArguments();
            if (lhsArgs.size() != rhsArgs.size()) {
                return false;
            }
            for (int i = 0; i < lhsArgs.size(); i++) {
                // Arguments are compared pairwise in order, so the same arguments in a different
                // order do not match.
                if (!lhsArgs.get(i).accept(this, rhsArgs.get(i))) {
                    return false;
                }
            }
            final List<ValueHolderNode> lhsAltCalls = n.getAltCalls();
            final List<ValueHolderNode> rhsAltCalls = rhs1.getAltCalls();
            if (lhsAltCalls.size() != rhsAltCalls.size()) {
                return false;
            }
            Iterator<ValueHolderNode> I = lhsAltCalls.iterator();
            Iterator<ValueHolderNode> J = rhsAltCalls.iterator();
            while (I.hasNext()) {
                assert J.hasNext();
                if (!I.next().accept(this, J.next())) {
                    return false;
                }
            }
            return true;
        }
        
        public Boolean matchAnnotated(final FunCallExpr compoundExpression, final ProgramNode arg) {
            if (!(arg instanceof FunCallExpr)) {
                return false;
            }
            // The call part must match before the enclosing nodes are compared, so a differing
            // name or argument list ends the match without visiting the enclosing node.
            if (!(matchCompound((FunctionCall) compoundExpression, arg))) {
                return false;
            }
            return compoundExpression.getEnclosingNode().accept(this, ((FunCallExpr) arg).getEnclosingNode());
        }
        
        public Boolean matchKeyword(final FunDecl n, final ProgramNode arg) {
            // Function declarations match only by identity.
            if (n == arg) {
                return true;
            }
            return false;
        }
        
        public Boolean matchNamed(final FunRefExpr n, final ProgramNode arg) {
            if (!(arg instanceof FunRefExpr)) {
                return false;
            }
            final FunRefExpr rhs = (FunRefExpr) arg;
            String name_1 = n.getReferencedName();
            String name_2 = rhs.getReferencedName();
            // A null-safe name comparison in which two null names match each other, while a null
            // name never matches a non-null one.
            return name_1 == null ? name_2 == null : name_1.equals(name_2);
        }
        
        
        public Boolean matchModifier(final LabelNode n, final ProgramNode arg) {
            // Labels match only the same instance.
            if (n == arg) {
                return true;
            }
            return false;
        }
        
        
        public Boolean matchConstant(final CompilationUnit n, final ProgramNode arg) {
            // Compilation units match only the same instance.
            if (n == arg) {
                return true;
            }
            return false;
        }
        
        public Boolean matchMarker(final ClassDecl n, final ProgramNode arg) {
            // Class declarations match only the same instance.
            if (n == arg) {
                return true;
            }
            return false;
        }
        
        public Boolean matchUnsupported(final BinaryExpr n, final ProgramNode arg) {
            // Binary expressions never match, not even the same instance compared with itself.
            return false;
        }
        
        
        public Boolean matchPlaceholder(final Declaration n, final ProgramNode arg) {
            // Declarations never match, not even the same instance compared with itself.
            return false;
        }
        
        
        public Boolean matchSentinel(final Block n, final ProgramNode arg) {
            // Blocks match only the same instance.
            if (n == arg) {
                return true;
            }
            return false;
        }
        
        
        public Boolean matchCast(final OperatorExpression opExpr, final ProgramNode arg) {
            if (!(arg instanceof OperatorExpression)) {
                return false;
            }
            final OperatorExpression rhs = (OperatorExpression) arg;
            // The symbols must agree. The operands are compared next, and the alternates are
            // visited only when the operands match.
            if (opExpr.getSymbol() != rhs.getSymbol()) {
                return false;
            }
            Boolean b = opExpr.getOperand().accept(this, rhs.getOperand());
            if (!b) {
                return b;
            }
            return opExpr.getAlternate().accept(this, rhs.getAlternate());
        }

        public Boolean matchAssignment(final Assignment n, final ProgramNode arg) {
            if (!(arg instanceof Assignment)) {
                return false;
            }
            final Assignment rhs = (Assignment) arg;
            // The targets are compared before the values, so a differing target ends the match
            // without visiting either value.
            Boolean b = n.getTarget().accept(this, rhs.getTarget());
            if (!b) {
                return b;
            }
            return n.getValue().accept(this, rhs.getValue());
        }

        public Boolean matchParenthesized(final SingleChildBlock n, final ProgramNode arg) {
            if (!(arg instanceof SingleChildBlock)) {
                return false;
            }
            final SingleChildBlock rhs = (SingleChildBlock) arg;
            // Only the single children are compared.
            return n.getChild().accept(this, rhs.getChild());
        }
        
        public Boolean matchParameter(final TryCatch n, final ProgramNode arg) {
            if (!(arg instanceof TryCatch)) {
                return false;
            }
            final TryCatch rhs = (TryCatch) arg;
            // Both clauses must agree on the ellipsis flag. For non-ellipsis clauses the exception
            // variables are compared, while the catch blocks are compared in both cases.
            if (n.isEllipsis() != rhs.isEllipsis()) {
                return false;
            }
            if (!n.isEllipsis()) {
                if (!n.getExceptionVariable().accept(this, rhs.getExceptionVariable())) {
                    return false;
                }
            }
            return n.getCatchBlock().accept(this, rhs.getCatchBlock());
        }
        
        public Boolean matchWrapper(final Binding2 n, final ProgramNode arg) {
            if (!(arg instanceof Binding2)) {
                return false;
            }
            final Binding2 rhs = (Binding2) arg;
            // Only the containers are compared.
            return n.getContainer().accept(this, rhs.getContainer());
        }
        
        public Boolean matchValue(final PointerType n, final ProgramNode arg) {
            if (!(arg instanceof PointerType)) {
                return false;
            }
            final PointerType rhs = (PointerType) arg;
            // Pointer types match when the types they point to match.
            return n.getPointedType().accept(this, rhs.getPointedType());
        }
        
        public Boolean matchOperand(final ResolvedType n, final ProgramNode arg) {
            return null;
        }
        
        public Boolean matchIgnored(final FieldAccessExpr n, final ProgramNode arg) {
            return null;
        }
        
        public Boolean matchToken(final FieldDecl n, final ProgramNode arg) {
            // The result comes from FieldDecl's own equals method. That is identity unless that
            // class overrides it.
            return n.equals(arg);
        }
    }
