/*
 * Prints a control-flow graph in Graphviz DOT format. writeDot collects the blocks reachable from
 * the entry in breadth-first order and prints one record-shaped node per block, with a label built
 * by nodeLabel and the supplied NodeFormatter. It then prints every successor edge of those
 * blocks. An edge is drawn dashed when the block ends in a BinaryExpr and the edge leads to that
 * expression's getFirstType block. escapeLabel backslash-escapes the characters that DOT treats as
 * record syntax.
 */
package cn.com.solbevel;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * 
 * DOT representation serializer.
 */
public class DotWriter {

	public static String escapeLabel(String label) {
		// Puts a backslash before each of { } | \ " < > and space; for example a|b becomes a\|b.
		return label.replaceAll("[{}|\\\\\\\"<> ]", "\\\\$0");
	}

	public static void writeDot(PrintStream output, Graph graph, NodeFormatter printer) {
		String name = graph.getMethod().getName();
		output.println("digraph " + name + " {");

		// Only reachable blocks are printed, so unreachable blocks and their outgoing edges are
		// left out.
		List<BasicBlock> nodes = reachableNodes(graph.getEntry());

		output.println("\tnode [ shape=record ]");

		for (BasicBlock node : nodes) {
			output.print("\t" + node.computeIndex() + " [ label=\"");
			output.print(nodeLabel(node, printer));
			output.println("\" ]");
		}

		for (BasicBlock node : nodes) {
			Statement last = node.getLastInsn();
			BasicBlock conditionThen = null;

			if (last instanceof BinaryExpr) {
				conditionThen = ((BinaryExpr)last).getFirstType();
			}

			for (BasicBlock succ : node.getSuccs()) {
				output.print("\t" + node.computeIndex() + " -> " + succ.computeIndex());

				if (succ == conditionThen) {
					output.print(" [ style=dashed ]");
				}
				output.println();
			}
		}

		output.println("}");

	}

	private static List<BasicBlock> reachableNodes(BasicBlock entry) {
		LinkedList<BasicBlock> todo = new LinkedList<BasicBlock>();
		todo.add(entry);
		Set<BasicBlock> seen = new LinkedHashSet<BasicBlock>();
		seen.add(entry);

		while (!todo.isEmpty()) {
			BasicBlock current = todo.removeFirst();

			List<BasicBlock> succs = current.getSuccs();
			
			// Successors are scanned in reverse list order, so the last sibling is queued and
			// listed first; seen keeps insertion order and becomes the result list.
			for (ListIterator<BasicBlock> it = succs.listIterator(succs.size()); it.hasPrevious();) {
				BasicBlock succ = it.previous();

				if (!seen.contains(succ)) {
					todo.add(succ);
					seen.add(succ);
				}
			}
		}

		return new ArrayList<BasicBlock>(seen);
	}

	private static String nodeLabel(BasicBlock node, NodeFormatter printer) {
		StringBuilder label = new StringBuilder();

		label.append("{");

		// DOT uses | to split a box sideways and { } to stack them.
		label.append("{");
		label.append(node.computeIndex());
		label.append("|");

		Iterator<Statement> first = node.iterator();

		if (first.hasNext()) {
			Statement insn = first.next();
			label.append("line ");
			label.append(insn.getLocation().getLine());
		}

		label.append("|");

		StringBuilder dominators = new StringBuilder();

		for (BasicBlock dom : node.getDominators()) {
			dominators.append(dom.computeIndex());
			dominators.append(",");
		}

		label.append(dominators);

		label.append("}|");

		label.append(printer.formatNode(node));

		label.append("}");

		return label.toString();
	}

}
