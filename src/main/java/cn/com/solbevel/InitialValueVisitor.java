package cn.com.solbevel;

/**
 * Scans forwards to find the initial values of maps and arrays.
 * Counts the element assignments to the current variable and marks those
 * beyond InitialValueRules.maxVisits.
 */
class InitialValueVisitor extends DefaultNodeVisitor<Void,Void> {

	private String currentVariable;
	private long visitCount;

	InitialValueVisitor() {
		currentVariable = null;
		visitCount = 0L;
	}

	private void resetState() {
		// Logs only when a run went past the limit. A run of 12 logs "Only visiting 10 of 12".
		if ((currentVariable != null) && (visitCount > InitialValueRules.maxVisits)) {
			ProjectLogger.finest(
				"Only visiting " + 
				InitialValueRules.maxVisits + 
				" of " + 
				visitCount + 
				" initial values for " + 
				currentVariable);
		}

		currentVariable = null;
		visitCount = 0L;
	}

	@Override
	public Void visit(FunDecl method, Void context) {
		super.visit(method, context);
		// Set after the walk so InitialValueRules skips this function later.
		method.setSerializableAttribute(InitialValueRules.visitedKey, Boolean.TRUE);
		return null;
	}

	@Override
	protected void accept(ProgramNode node, Void context) {
		if (node instanceof Statement) {

			// Assignments must not reach this branch, because resetting here would break every
			// run.
			assert (!(node instanceof Assignment));
			// A statement other than an assignment ends the current run.
			resetState();
		}

		super.accept(node, context);
	}

	@Override
	public Void visit(Assignment aa, Void context) {

		if (aa.getSymbolScope().isSimple()) {

			if ((aa.getValue() instanceof FunctionCall) && (aa.getTarget() instanceof VarNode)) {

				VarNode variable = (VarNode)(aa.getTarget());
				FunctionCall aq = (FunctionCall)aa.getValue();

				// In simple languages, assigning a builtin "new" call to a named variable starts a
				// run.
				if (variable.isNamedVar() && isBuiltinNew(aq)) {
					currentVariable = aa.getTarget().getReferencedName();
					return null;
				}
			}

		} else if (aa.getSymbolScope().isComposite()) {

			// Starts a run if the LHS is an index access with a literal index
			// and the RHS is a literal.
			if ((aa.getTarget() instanceof ArrayTypeNode) && ((ArrayTypeNode)(aa.getTarget())).getRight() instanceof LiteralExpression) {
				// In composite languages, a run starts only when no other run is active.
				if ((aa.getValue() instanceof LiteralExpression) && (currentVariable == null)) {
					currentVariable = aa.getTarget().getReferencedName();
					return null;
				}
			}

		}

		// Counts an element assignment with a literal value and a literal index to the current
		// variable.
		if ((currentVariable != null) && (aa.getValue() instanceof LiteralExpression) && (aa.getTarget() instanceof BinaryNode)) {

			BinaryNode lhs = (BinaryNode) aa.getTarget();

			if ((lhs.getLeft() instanceof VarNode) && (lhs.getRight() instanceof LiteralExpression)) {

				VarNode variable = (VarNode)(lhs.getLeft());
				// An element assignment to a different variable falls through and ends the run.
				if (currentVariable.equals(variable.getReferencedName())) {
					if (++visitCount > InitialValueRules.maxVisits) {
						// Beyond the limit, mark the assignment.
						aa.setSerializableAttribute(InitialValueRules.visitedKey, Boolean.TRUE);
					}
					return null;
				}
		
			}
		}

		// Anything else ends the current run.
		resetState();
		return null;
	}

	private static boolean isBuiltinNew(FunctionCall aq) {
		// Matches a fixed builtin name, and only for simple languages.
		if (aq.getSymbolScope().isSimple() && "~~PHP_builtin_new".equals(aq.getRawName())) {
			return true;
		}
		return false;
	}
	
}
