/*
 * Turns each method's basic-block graph into a graph of labelled statement nodes and writes it,
 * grouped by file and type, through GraphDataWriter. buildControlFlow filters the functions.
 * buildFlowGraph gathers the reachable blocks breadth-first and builds a chain of statement nodes
 * for each block, labelling each node with describeStatement. It then links each chain's tail to
 * the heads of the successor chains and hangs the entry chain under a "method start" root.
 * simplifyEmptyNodes finally bypasses unlabelled nodes. Every edge is stored on both ends:
 * getReferenceNodes holds successors and getChildNodes holds predecessors.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.AppSettings;
import cn.com.solbevel.Assignment;
import cn.com.solbevel.BasicBlock;
import cn.com.solbevel.BinaryExpr;
import cn.com.solbevel.Block;
import cn.com.solbevel.ConstValue;
import cn.com.solbevel.Binding2;
import cn.com.solbevel.VariableDeclaration;
import cn.com.solbevel.Expression;
import cn.com.solbevel.ExpressionNames;
import cn.com.solbevel.FunDecl;
import cn.com.solbevel.FunctionCall;
import cn.com.solbevel.FunctionDescriptor;
import cn.com.solbevel.Graph;
import cn.com.solbevel.IntegerConstant;
import cn.com.solbevel.Link;
import cn.com.solbevel.LongLiteral;
import cn.com.solbevel.Marker;
import cn.com.solbevel.PersistentSet;
import cn.com.solbevel.Operator;
import cn.com.solbevel.PairNode;
import cn.com.solbevel.ProgramNode;
import cn.com.solbevel.ResolvedType;
import cn.com.solbevel.ScanConfig;
import cn.com.solbevel.SerialTagged;
import cn.com.solbevel.SingleChildBlock;
import cn.com.solbevel.SourceLocation;
import cn.com.solbevel.SsaVariable;
import cn.com.solbevel.Statement;
import cn.com.solbevel.StringConst;
import cn.com.solbevel.TerminalStatement;
import cn.com.solbevel.TypeMeta;
import cn.com.solbevel.TypeRef;
import cn.com.solbevel.UnaryNode;
import cn.com.solbevel.VarNode;
import cn.com.solbevel.WrapperNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class ControlFlowGraphBuilder extends GraphDataWriter {

	private static final boolean debugTrace = false;

	public ControlFlowGraphBuilder() {
		super(ScanConfig.getControlFlowGraphDataPath(), "ControlFlowGraphData");
	}

	/**
	 * A per-statement attribute that defaults to false; a statement carrying true keeps its node
	 * but loses its label.
	 */
	private static final SerialTagged<Boolean> rulesFiredFlag = new SerialTagged<>(Marker.CALLS_GENERATE_RULES_FIRED, false);
	/**
	 * The field is static, so every instance shares it; buildControlFlow adds a file node per path
	 * and writes the whole map.
	 */
	private static Map<FilePath, CodeFragmentNode> fileNodes = new HashMap<FilePath, CodeFragmentNode>();

	/**
	 * Returns the root node "method start"; the rest of the method's graph is reached from it
	 * through reference nodes.
	 */
	private CodeFragmentNode buildFlowGraph(Graph graph) {
		FunDecl method = graph.getMethod();
		CodeFragmentNode rootNode;
		if (hasValidLocation(method)) {
			rootNode = new CodeFragmentNode(method, method.getName() + "()", "method start", NodeType.METHOD);
		} else {
			rootNode = new CodeFragmentNode(-1, -1, -1, -1, method.getName() + "()", "method start", NodeType.METHOD);
		}
		BasicBlock entry = graph.getEntry();
		// The list order comes from the breadth-first walk, so the entry block is always first.
		List<BasicBlock> blocks = collectReachable(entry);
		// Each block maps to the first node of its chain. An empty block maps to null.
		Map<BasicBlock, CodeFragmentNode> nodes = sortByLine(blocks);
	
		// the last node of each block's chain is linked to the first nodes of its successor blocks
		Map<BasicBlock, CodeFragmentNode> endNodes = new HashMap<>();
		for (BasicBlock block : blocks) {
			// Each chain built here is a straight line, so following single successors from its
			// head reaches its last statement. An empty block yields null.
			CodeFragmentNode endNode = singleSuccessor(nodes.get(block));
			endNodes.put(block, endNode);
		}
		
		for (BasicBlock block : blocks) {
			CodeFragmentNode endNode = endNodes.get(block);
			// When the entry block has no statements, the root itself stands in as its tail. Edges
			// to the entry's successors then start at the root.
			if (block == entry && endNode == null) {
				endNode = rootNode;
			}
			if (endNode == null) {
				continue;
			}
			linkNodes(block, nodes, endNode);
		}
		
		CodeFragmentNode entryNode = nodes.get(entry);
		// Links root and entry head in both directions. When the entry block is empty this is
		// skipped, because the root was already linked by linkNodes.
		if (entryNode != null) {
			rootNode.getReferenceNodes().add(entryNode);
			entryNode.getChildNodes().add(rootNode);
		}
		
		simplifyEmptyNodes(rootNode);
		return rootNode;
	}
	
	// Unlabelled nodes are bypassed; those joining several labelled nodes on both sides become placeholders.
	private void simplifyEmptyNodes(CodeFragmentNode rootNode) {
		List<CodeFragmentNode> nodes = collectReachable(rootNode);
		boolean continuePass = false;
		for (CodeFragmentNode node : nodes) {
			List<CodeFragmentNode> inNodes = node.getChildNodes();
			List<CodeFragmentNode> outNodes = node.getReferenceNodes();
			String label = node.getDescription();
			if (label == null) {
				// Example: an unlabelled node with three predecessors and two successors, all
				// labelled, becomes an "Empty Node" placeholder with -1 location. If only one
				// predecessor is labelled, the node is left untouched and is not bypassed either.
				if (inNodes.size() > 1 && outNodes.size() > 1) {
					int countIn = 0, countOut = 0;
					for (CodeFragmentNode in: inNodes) {
						if (in.getDescription() != null) {
							++countIn;
						}
					}
					for (CodeFragmentNode out: outNodes) {
						if (out.getDescription() != null) {
							++countOut;
						}
					}
					if (countIn > 1 && countOut > 1) {
						node.setLineStart(-1);
						node.setLineEnd(-1);
						node.setColumnStart(-1);
						node.setColumnEnd(-1);
						node.setName("Empty Node");
						// Giving the placeholder a label means later passes treat it as labelled
						// and keep it.
						node.setDescription("Empty Node");
					}
				} else {
					// Bypass: each predecessor loses its edge to this node and gains this node's
					// successors. Each successor has this node replaced by that predecessor in its
					// predecessor list. The contains checks prevent duplicate edges.
					continuePass = true;
					for (CodeFragmentNode in: inNodes) {
						List<CodeFragmentNode> succs = in.getReferenceNodes();
						succs.remove(node);
						for (CodeFragmentNode out: outNodes) {
							// A self-loop on the bypassed node turns into a self-loop on each
							// predecessor, except the METHOD root, which never gets one.
							if (out.equals(node)) {
								if (!succs.contains(in) && in.getNodeType() != NodeType.METHOD) {
									succs.add(in);
									List<CodeFragmentNode> preds = out.getChildNodes();
									preds.remove(node);
									if (!preds.contains(in)) {
										preds.add(in);
									}
								}
							} else {
								if (!succs.contains(out)) {
									succs.add(out);
								}
								List<CodeFragmentNode> preds = out.getChildNodes();
								preds.remove(node);
								if (!preds.contains(in)) {
									preds.add(in);
								}
							}
						}
					}
				}
			} else if (label.startsWith("function call may throw ")) {
				for (CodeFragmentNode in: inNodes) {
					// A "call" node at the same location as the throwing-call node describes the
					// same call, so its label is dropped and only the throwing label remains.
					if ("call".equals(in.getDescription()) && in.sameLocation(node)) {
						in.setDescription(null);
					}
				}
			}
		}
		// Runs another full pass whenever this pass took the bypass branch for some node, because
		// bypassing can leave new unlabelled nodes next to each other.
		if (continuePass) {
			simplifyEmptyNodes(rootNode);
		}
	}

	private void linkNodes(BasicBlock block, Map<BasicBlock, CodeFragmentNode> nodes, CodeFragmentNode endNode) {
		linkNodes(block, nodes, endNode, new LinkedHashSet<BasicBlock>());
	}

	/**
	 * A successor block with no chain is looked through to its own successors, with visited
	 * stopping cycles. Example: A to B (empty) to C gives an edge from A's tail to C's head.
	 */
	private void linkNodes(BasicBlock block, Map<BasicBlock, CodeFragmentNode> nodes, CodeFragmentNode endNode, Set<BasicBlock> visited) {
		for (BasicBlock succBlock: block.getSuccs()) {
			CodeFragmentNode succNode = nodes.get(succBlock);
			if (succNode == null) {
				if (visited.add(succBlock)) {
					linkNodes(succBlock, nodes, endNode, visited);
				}
				continue;
			}
			List<CodeFragmentNode> succNodeChilds = succNode.getChildNodes();
			if (!succNodeChilds.contains(endNode)) {
				succNodeChilds.add(endNode);
			}
			
			List<CodeFragmentNode> endNodeRefs = endNode.getReferenceNodes();
			if (!endNodeRefs.contains(succNode)) {
				endNodeRefs.add(succNode);
			}
		}
	}

	/**
	 * Follows nodes that have exactly one successor. It returns the node with none, or null once a
	 * node with two or more successors is reached. Null input gives null.
	 */
	private CodeFragmentNode singleSuccessor(CodeFragmentNode node) {
		if (node == null) {
			return null;
		}
		List<CodeFragmentNode> referenceNodes = node.getReferenceNodes();
		if (referenceNodes.isEmpty()) {
			return node;
		} else if (referenceNodes.size() == 1) {
			CodeFragmentNode referenceNode = referenceNodes.get(0);
			return singleSuccessor(referenceNode);
		}
		return null;
	}

	/**
	 * Despite its name, this keeps the order of the given list. The LinkedHashMap preserves it for
	 * later iteration.
	 */
	private Map<BasicBlock, CodeFragmentNode> sortByLine(List<BasicBlock> blocks) {
		Map<BasicBlock, CodeFragmentNode> cflow = new LinkedHashMap<>();
		for (BasicBlock block : blocks) {
			CodeFragmentNode last = createStatementChain(block);
			cflow.put(block, last);
		}
		return cflow;
	}

	/**
	 * Makes one node per statement, linked both ways to the previous one, and returns the first
	 * node, or null for an empty block.
	 */
	private CodeFragmentNode createStatementChain(BasicBlock block) {
		CodeFragmentNode first = null;
		CodeFragmentNode prev = null;
		Statement prevInsn = null;
		String label = null;
		for (Statement insn: block) {
			Boolean rulesFired = insn.getSerializableAttribute(rulesFiredFlag);
			ProgramNode node = insn;
			label = describeStatement(insn, prevInsn);
			if (rulesFired != null && rulesFired.booleanValue()) {
				label = null;
			}
			prevInsn = insn;
			boolean throwTry = false;
			// For a throwing-call check, the previous node's label is cleared further down
			// (throwTry), so the call shows only once.
			if (label != null && label.startsWith("function call may throw ")) {
				throwTry = true;
				node = prevInsn;
			} else if (insn instanceof BinaryExpr) {
				// For a BinaryExpr, the node keeps the statement's label but takes its location
				// from the result of initialize().
				node = ((BinaryExpr) insn).initialize();
			} else if (insn instanceof Assignment && label != null && prev != null) {
				// an assignment right after a catch takes over the caught type
				String prevLabel = prev.getDescription();
				if (prevLabel != null && prevLabel.startsWith("catch")) {
					// Example: the previous label is "catch IOException" and this one is
					// "assignment to e". substring(5) gives " IOException" and substring(10) gives
					// " to e", so the result is "assignment IOException to e".
					label = "assignment" + prevLabel.substring(5) + label.substring(10);
				}
			}

			boolean rootNode = isOwnedRootLocation(insn);
			boolean isThrowTry = isInsideThrowingTry(insn);
			// The node is still created without a label, so the chain stays connected and
			// simplifyEmptyNodes can bypass it later.
			if (isThrowTry || !hasValidLocation(insn) || !rootNode) {
				label = null;
			}
			// This comes after the label clearing above, so a matching print call is labelled "jsp
			// println" even inside a generated catch or with an invalid location.
			if (rootNode) {
				ProgramNode printNode = findPrintArgument(insn);
				if (printNode != null) {
					node = printNode;
					label = "jsp println";
				}
			}
			
			CodeFragmentNode curNode = new CodeFragmentNode(node, label, NodeType.STATEMENT);	
			if (first == null) {
				first = curNode;
			}
			if (prev != null) {
				if (throwTry) {
					prev.setDescription((String) null);
				}
				List<CodeFragmentNode> prevRefs = prev.getReferenceNodes();
				prevRefs.add(curNode);
				List<CodeFragmentNode> curPreds = curNode.getChildNodes();
				curPreds.add(prev);
			}
			prev = curNode;
		}
		return first;
	}
	
	/**
	 * Returns the second argument (index 1) of a two-argument call whose unique name matches the
	 * JspWriter print method taking a String. The statement must also be in a listed source file;
	 * in any other case it returns null.
	 */
	private ProgramNode findPrintArgument(Statement stmt) {
		if (!(stmt instanceof SingleChildBlock)) {
			return null;
		}
		FunctionCall call = ((SingleChildBlock) stmt).getChild();
		if (call == null) {
			return null;
		}
		@Nullable FunctionDescriptor functionMeta = call.resolveFunction();
		if (functionMeta == null) {
			return null;
		}
		if (!"javax~servlet~jsp~JspWriter~~print~Ljavax~servlet~jsp~JspWriter^Ljava~lang~String^"
				.equals(functionMeta.getUniqueName())) {
			return null;
		}
		
		SourceLocation sourceLoc = stmt.getLocation();
		if (sourceLoc == null) {
			return null;
		}
		@Nullable FilePath absFilePath = sourceLoc.getFile();
		if (!sourceFiles.contains(absFilePath)) {
			return null;
		}
		
		if (call.getArgumentCount() != 2) {
			return null;
		}
		return call.getArgument(1);
	}

	/**
	 * Walks outward through the enclosing bodies until none is left. It is true only if some
	 * enclosing catch, finally or inline finally is generated; user-written ones don't count.
	 */
	private boolean isInsideThrowingTry(Statement insn) {
		Block parent = insn.getEnclosingBody();
		while (parent != null) {
			if (parent.isCatch() || parent.isFinally() || parent.isInlineFinally()) {
				if (parent.isGenerated()) {
					return true;
				}
			}
			parent = parent.getEnclosingBody();
		}
		return false;
	}
	
	/**
	 * Returns the label for a node. A null result means the node will be unlabelled, and
	 * simplifyEmptyNodes will bypass it or turn it into a placeholder.
	 */
	private String describeStatement(Statement insn, Statement prev) {
		if (insn instanceof Binding2) {
			Binding2 binding = (Binding2) insn;
			VariableDeclaration elem = binding.getContainer();
			if (elem != null) {
				// A variable declaration inside a catch body names the caught type. Any missing
				// piece along the way falls back to "catch Exception".
				if (elem.isSynthetic()) {
					return null;
				}
				Block parent = binding.getEnclosingBody();
				if (parent != null && parent.isCatch()) {
					TypeRef leftType = elem.getType();
					if (leftType == null) {
						return "catch Exception";
					}
					TypeMeta typeMeta = leftType.getTypeMeta();
					if (typeMeta == null) {
						return "catch Exception";
					}
					String catchType = typeMeta.getRawName();
					if (StringUtils.isBlank(catchType)) {
						return "catch Exception";
					}
					return "catch " + catchType;
				}
				String varName = elem.getName();
				if (StringUtils.isNotBlank(varName)) {
					if (varName.contains("~iterator")) {
						return null;
					}
					return "decl " + varName;
				}
			}
			return "decl";
		}
		
		if (insn instanceof Assignment) {
			Assignment assign = (Assignment) insn;
			Expression leftExpr = assign.getTarget();
			if (leftExpr == null) {
				return "assignment";
			}
			String varName = leftExpr.getReferencedName();
			if (StringUtils.isNotBlank(varName)) {
				// Assignments to names ending in "~throws", names containing "~iterator", or temp
				// names get no label.
				if (varName.endsWith("~throws") || varName.contains("~iterator")) {
					return null;
				}
				if (ExpressionNames.isTempName(varName)) {
					return null;
				}
				return "assignment to " + varName;
			}
			return "assignment";
		}
		
		if (insn instanceof PairNode) {
			PairNode pair = (PairNode) insn;
			ResolvedType firstNode = pair.initialize();
			// A PairNode whose first part is a LongLiteral is checked against the statement before
			// it. If it is first in its block, the last statement of the single predecessor block
			// is used instead.
			if (firstNode instanceof LongLiteral) {
				FunctionCall functionCall = null;
				String name = null;
				
				if (prev == null) {
					List<Statement> preds = childNodes(insn);
					if (preds.size() == 1) {
						prev = preds.get(0);
					}
				}
				
				if (prev == null) {
					return "if";
				} else if (prev instanceof SingleChildBlock) {
					SingleChildBlock expr = (SingleChildBlock) prev;
					name = expr.getLabel();
					functionCall = expr.getChild();
				} else if (prev instanceof Assignment) {
					Assignment expr = (Assignment) prev;
					name = expr.getLabel();
					ResolvedType assignned = expr.getValue();
					if (assignned instanceof FunctionCall) {
						functionCall = (FunctionCall) assignned;
					}
				}
				
				// a generated check after a throwing call only counts when its exception is caught
				if (name != null && name.contains("__throwingcall_")) {
					@SuppressWarnings("unchecked")
					List<Statement> children = pair.getSecond().getChildren();
					boolean caught = false;
					for (Statement stmt: children) {
						// Looks for a child labelled "__caught" followed by the name, for example
						// "__caught__throwingcall_3" for "__throwingcall_3".
						if (("__caught" + name).equals(stmt.getLabel())) {
							caught = true;
							break;
						}
					}
					if (!caught) {
						return "if";
					}
					if (functionCall == null) {
						return "function call may throw Exception";
					} else {
						return describeThrows(functionCall.resolveFunction());
					}
				} else {
					return "if";
				}
			}
			// Otherwise it tries a switch case test and falls back to "if".
			String switchTest = describeSwitchCase(pair);
			if (switchTest != null) {
				return switchTest;
			}
			return "if";
		}
		
		if (insn instanceof Link) {
			Link link = (Link) insn;
			String loopTest = describeLoop(link);
			if (loopTest != null) {
				return loopTest;
			}
			// A loop test that describeLoop doesn't recognise as foreach is labelled "while".
			return "while";
		}
		
		if (insn instanceof SingleChildBlock) {
			FunctionCall functionCall = ((SingleChildBlock) insn).getChild();
			if (functionCall != null) {
				@Nullable FunctionDescriptor functionMeta = functionCall.resolveFunction();			
				if (functionMeta != null) {
					String name = functionMeta.getSimpleName();
					// These are the same constructors and "innerinit^" calls that CallGraphBuilder
					// leaves out of the call graph.
					if ((functionMeta.isConstructor() || "innerinit^".equals(name))
							&& functionMeta.getOwner() != null
							&& (functionMeta.getOwner().isNumericInner() || functionMeta.getOwner().isLambdaType())) {
						return null;
					}
				}
			}
			return "call";
		}
		
		if (insn instanceof WrapperNode) {
			TypeRef leftType = ((WrapperNode) insn).getResolvedType();
			if (leftType == null) {
				return "throw";
			}
			TypeMeta typeMeta = leftType.getTypeMeta();
			if (typeMeta == null) {
				return "throw";
			}
			String typeName = typeMeta.getRawName();
			if (StringUtils.isBlank(typeName)) {
				return  "throw";
			}
			return "throw " + typeName;
		}
		
		if (insn instanceof TerminalStatement) {
			// A tool-generated terminal statement marks the implicit end of the method rather than
			// a written return.
			if (insn.isToolGenerated()) {
				return "method end";
			} else {
				return "return";
			}
		}
		
		return null;
	}

	/**
	 * Joins the raw names of the extra param types with " or ", skipping null or blank entries.
	 * For example, IOException and SQLException give "function call may throw IOException or
	 * SQLException". If nothing is found, it falls back to Exception.
	 */
	private String describeThrows(@Nullable FunctionDescriptor functionMeta) {
		if (functionMeta == null) {
			return "function call may throw Exception";
		}
		StringJoiner joiner = new StringJoiner(" or ");
		TypeRef[] paramTypes = functionMeta.getExtraParamTypes();
		if (paramTypes == null) {
			return "function call may throw Exception";
		} else {
			for (TypeRef type: paramTypes) {
				if (type == null) {
					continue;
				}
				TypeMeta typeMeta = type.getTypeMeta();
				if (typeMeta == null) {
					continue;
				}
				String typeName = typeMeta.getRawName();
				if (StringUtils.isBlank(typeName)) {
					continue;
				}
				joiner.add(typeName);
			}
			String throwing = joiner.toString();
			if (StringUtils.isBlank(throwing)) {
				return "function call may throw Exception";
			}
			return "function call may throw " + throwing;
		}
	}

	/**
	 * Returns the last statement of each predecessor block of the node's block, one entry per
	 * predecessor.
	 */
	private List<Statement> childNodes(Statement node) {
		List<Statement> res = new ArrayList<>();
		for (BasicBlock pred: node.getBasicBlock().getPreds()) {
			Statement child = pred.getLastInsn();
			res.add(child);
		}
		return res;
	}

	/**
	 * Recognises two foreach shapes. In the first, the test variable is assigned from a
	 * one-argument hasNext call whose argument's name contains "~iterator". In the second, the
	 * test is a LESS_THAN whose operand is a variable with "~iterator" in its name. Anything else
	 * gives null.
	 */
	private String describeLoop(Link expr) {
		ResolvedType test = expr.initialize();
		if (test instanceof VarNode) {
			VarNode varNode = (VarNode) test;
			if (!varNode.isNamedVar()) {
				return null;
			}
			SsaVariable ssaVariable = varNode.toSubject();
			if (ssaVariable == null) {
				return null;
			}
			VarNode declVariable = ssaVariable.getExpr();
			if (declVariable == null) {
				return null;
			}
			ProgramNode parent = declVariable.getParent();
			if (!(parent instanceof Assignment)) {
				return null;
			}
			Assignment assignment = (Assignment) parent;
			if (assignment.getTarget() != declVariable) {
				return null;
			}
			ResolvedType value = assignment.getValue();
			if (!(value instanceof FunctionCall)) {
				return null;
			}
			FunctionCall functionCall = (FunctionCall) value;
			if (!"hasNext".equals(functionCall.getReferencedName())) {
				return null;
			}
			if (functionCall.getArgumentCount() != 1) {
				return null;
			}
			Expression target = functionCall.getArgument(0);
			if (target == null) {
				return null;
			}
			if (target.getReferencedName() == null) {
				return null;
			}
			if (target.getReferencedName().contains("~iterator")) {
				return "foreach";
			}
			return null;
		} else if (test instanceof UnaryNode) {
			UnaryNode condition = (UnaryNode) test;
			if (condition.getSymbol() != Operator.LESS_THAN) {
				return null;
			}
			ResolvedType range = condition.getOperand();
			if (!(range instanceof VarNode)) {
				return null;
			}
			VarNode varNode = (VarNode) range;
			if (varNode.getReferencedName() == null) {
				return null;
			}
			if (varNode.getReferencedName().contains("~iterator")) {
				return "foreach";
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Only applies when the pair's grandparent is a switch block. String cases come from a
	 * two-argument equals call that assigns the tested variable, using the constant in argument 0.
	 * Integer cases come from that, or from an EQUAL test's alternate; for example 3 gives "case
	 * 3".
	 */
	private String describeSwitchCase(PairNode pair) {
		ProgramNode second = pair.getParent();
		if (!(second instanceof Block)) {
			return null;
		}
		ProgramNode block = second.getParent();
		if (!(block instanceof Block)) {
			return null;
		}
		if (!((Block) block).isSwitch()) {
			return null;
		}
		ResolvedType condition = pair.initialize();
		if (condition instanceof VarNode) {
			VarNode testValue = (VarNode) condition;
			if (!testValue.isNamedVar()) {
				return null;
			}
			SsaVariable ssaVariable = testValue.toSubject();
			if (ssaVariable == null) {
				return null;
			}
			VarNode declVariable = ssaVariable.getExpr();
			if (declVariable == null) {
				return null;
			}
			ProgramNode parent = declVariable.getParent();
			if (!(parent instanceof Assignment)) {
				return null;
			}
			Assignment assignment = (Assignment) parent;
			if (assignment.getTarget() != declVariable) {
				return null;
			}
			ResolvedType value = assignment.getValue();
			if (!(value instanceof FunctionCall)) {
				return null;
			}
			
			FunctionCall functionCall = (FunctionCall) value;
			if (!("equals".equals(functionCall.getReferencedName()))) {
				return null;
			}
			if (functionCall.getArgumentCount() != 2) {
				return null;
			}
			
			Expression matchValue = functionCall.getArgument(0);
			ConstValue constValue = matchValue.getTypeSet();
			if (constValue instanceof StringConst) {
				StringConst stringConst = (StringConst) constValue;
				return "case \"" + stringConst.getValue() + "\"";
			} else if (constValue instanceof IntegerConstant) {
				IntegerConstant intConst = (IntegerConstant) constValue;
				return "case " + Long.toString(intConst.longValue());
			}
			return null;
			
		} else if (condition instanceof UnaryNode) {
			UnaryNode testValue = (UnaryNode) condition;
			if (testValue.getSymbol() != Operator.EQUAL) {
				return null;
			}
			ResolvedType matchValue = testValue.getAlternate();
			ConstValue constValue = matchValue.getTypeSet();
			if (constValue instanceof IntegerConstant) {
				IntegerConstant intConst = (IntegerConstant) constValue;
				return "case " + Long.toString(intConst.longValue());
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Breadth-first from entry. Successors are enqueued in reverse order of getSuccs, and the
	 * visited set's insertion order is the result. Example: entry with successors [T, F] yields
	 * entry, F, T.
	 */
	private List<BasicBlock> collectReachable(BasicBlock entry) {
		LinkedList<BasicBlock> que = new LinkedList<BasicBlock>();
		que.add(entry);
		Set<BasicBlock> outer = new LinkedHashSet<BasicBlock>();
		outer.add(entry);
		while (!que.isEmpty()) {
			BasicBlock bb = que.removeFirst();
			List<BasicBlock> succs = bb.getSuccs();
			for (ListIterator<BasicBlock> succIt = succs.listIterator(succs.size()); succIt.hasPrevious(); ) {
				BasicBlock succ = succIt.previous();
				if (!outer.contains(succ)) {
					que.add(succ);
					outer.add(succ);
				}
			}
		}
		return new ArrayList<BasicBlock>(outer);
	}

	/**
	 * Applies the same filters as CallGraphBuilder.buildCallGraph and also skips constructors and
	 * static initialisers. The method's graph is reached through the basic block of its return
	 * type.
	 */
	public void buildControlFlow(PersistentSet<FunctionDescriptor> functions) {
		for (FunctionDescriptor function : functions) {
			if (!function.hasDeclaration() || "innerinit^".equals(function.getSimpleName())) {
				continue;
			}
			FunDecl functionDecl = function.getDeclaration();
			if (functionDecl == null) {
				continue;
			}
			@Nullable FilePath absFilePath = functionDecl.getLocation().getFile();
			boolean isSourceFile = sourceFiles.contains(absFilePath);
			if (absFilePath == null || (isSourceFile && !isSameFileAsRoot(function))) {
				continue;
			}
			
			
			TypeMeta typeMeta = function.getOwner();
			if (typeMeta == null || (isSourceFile && !isSameFileAsRoot(typeMeta))) {
				continue;
			}
			
			String absTypePath = typeMeta.getRawName();
			if (absTypePath == null) {
				continue;
			}
			if (function.isConstructor() || function.isStaticInit()) {
				continue;
			}
			
			try {

				String relFilePath = cn.com.solbevel.SkyContextHolder.getSkyContext().toRelativePath(absFilePath);
				CodeFragmentNode methodNode = buildFlowGraph(functionDecl.getReturnType().getBasicBlock().getGraph());
				List<CodeFragmentNode> methodChildNodes = methodNode.getReferenceNodes();

				// A graph whose root has no successors is dropped when the method is in a source
				// file without a valid location, or when it is named "clinit^()".
				if (methodChildNodes.isEmpty() && ((isSourceFile && !hasValidLocation(functionDecl))
						|| "clinit^()".equals(methodNode.getName()))) {
					continue;
				}
				
				String fileName = absFilePath.getLastComponent();
				CodeFragmentNode fileNode = fileNodes.get(absFilePath);
				if (fileNode == null) {
					fileNode = new CodeFragmentNode(-1, -1, -1, -1, fileName, relFilePath, NodeType.File);
					fileNodes.put(absFilePath, fileNode);
				}
				
				List<CodeFragmentNode> fileChildNodes = fileNode.getReferenceNodes();
				
				CodeFragmentNode typeNode = null;
				for (CodeFragmentNode codeFragmentNode : fileChildNodes) {
					if (absTypePath.equals(codeFragmentNode.getDescription())) {
						typeNode = codeFragmentNode;
						break;
					}
				}
				
				if (typeNode == null) {
					SourceLocation typeLocation = typeMeta.getLocation();
	
					int lineStart = typeLocation.getLine();
					int columnStart = typeLocation.getColumn();
					int columnEnd = typeLocation.getEndColumn();
					int lineEnd = typeLocation.getEndLine();
					// If any one coordinate is below 1, all four become -1, so a partial location
					// is never written.
					if (lineStart < 1 || columnStart < 1 || columnEnd < 1 || lineEnd < 1) {
						lineStart = -1;
						columnStart = -1;
						columnEnd = -1;
						lineEnd = -1;
					}
					typeNode = new CodeFragmentNode(lineStart, columnStart, lineEnd, columnEnd, typeMeta.getFullName(), absTypePath, NodeType.TYPE);
					if (typeMeta.isNumericInner() || typeMeta.isLambdaType()) {
						if (typeMeta.isNumericInner()) {
							typeNode.setResolved(true);
						}
						if (typeMeta.isLambdaType()) {
							typeNode.setVisited(true);
						}
					}
					fileChildNodes.add(typeNode);
				}
				List<CodeFragmentNode> methods = typeNode.getReferenceNodes();
				methods.add(methodNode);
			} catch (Exception e) {
				e.printStackTrace();
				LoggerHolder.getLogger().error("生成函数" + function.getName() + "中控制流失败", e);
			}
		}
		writeFragmentXml(fileNodes);
	}
}
