/*
 * One SSA version of a local variable or of a field slot, created by the static factory methods
 * while a function is renamed. A version is defined by a variable node, by a phi node or by an
 * inlined field access, and it records every operand that uses it. The factories keep per-thread
 * tables: varInfoByValue maps each declaration or ValueSlot to its VarInfo, phiVarInfoByVar holds
 * the slot entries, and defSitesByVar lists the definitions made in each block. initThreadState
 * must run before any factory call in a thread and clearThreadState after, while popDefSites
 * undoes the definitions made in a block.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SsaVariable implements Comparable<Object> {

	/**
	 * Attribute key under which a declaration's VarInfo is stored, which lets getVersions read it
	 * outside the thread-local tables.
	 */
	public static final PlainTagged<VarInfo> varInfoFactory = new PlainTagged<VarInfo>(Marker.SSA_VAR_INFO);
	/**
	 * The per-thread maps stay null until initThreadState sets them, so a factory call made before
	 * it throws a NullPointerException.
	 */
	private static ThreadLocal<Map<ValueKey, VarInfo>> varInfoByValue = new ThreadLocal<Map<ValueKey, VarInfo>>();
	private static ThreadLocal<Map<ValueSlot, VarInfo>> phiVarInfoByVar = new ThreadLocal<Map<ValueSlot, VarInfo>>();
	/**
	 * For each block, the VarInfos that defined a version in it, in push order, for popDefSites.
	 */
	static ThreadLocal<Map<BasicBlock, Stack<VarInfo>>> defSitesByVar = new ThreadLocal<Map<BasicBlock, Stack<VarInfo>>>();

	/**
	 * The defining node. It is null for phi and slot versions and for implicit definitions made
	 * without a node.
	 */
	private VarNode expr;
	private VariableDeclaration variable;
	/**
	 * The phi that defines this version; it is non-null only for the two phi constructors.
	 */
	private PhiNode block;
	private FieldMeta phiVar;
	/**
	 * For a slot version, the version of the object that phiVar is a field of.
	 */
	private SsaVariable phiSource;
	private FieldAccessExpr inlinedExpr;
	/**
	 * The index in its VarInfo's versions list at creation, so the versions of one variable are
	 * numbered 0, 1, 2 in creation order.
	 */
	private int version;
	/**
	 * Filled by versionFor; getUses returns this list itself.
	 */
	private List<Operand> uses = new ArrayList<Operand>();

	private SsaVariable(VarNode expr, VariableDeclaration variable, int version) {
		this.expr = expr;
		this.variable = variable;
		this.block = null;
		this.version = version;
	}

	private SsaVariable(PhiNode block, VariableDeclaration variable, int version) {
		this.expr = null;
		this.variable = variable;
		this.block = block;
		this.version = version;
	}

	/**
	 * A slot version made by an inlined field access, or with a null access for an implicit or
	 * invalidating definition.
	 */
	private SsaVariable(FieldAccessExpr expr, ValueSlot slot, int version) {
		this.expr = null;
		this.variable = null;
		this.block = null;
		this.phiVar = slot.getNode();
		this.phiSource = slot.getValue();
		this.inlinedExpr = expr;
		this.version = version;
	}

	private SsaVariable(PhiNode block, ValueSlot slot, int version) {
		this.expr = null;
		this.variable = null;
		this.block = block;
		this.phiVar = slot.getNode();
		this.phiSource = slot.getValue();
		this.version = version;
	}

	public @Nullable
	VarNode getExpr() {
		return this.expr;
	}
	public VariableDeclaration getVariable() {
		return this.variable;
	}
	public PhiNode getBlock() {
		return this.block;
	}
	public FieldMeta getPhiVar() {
		return this.phiVar;
	}
	public SsaVariable getPhiSource() {
		return phiSource;
	}
	public FieldAccessExpr getInlinedExpr() {
		return inlinedExpr;
	}
	public int getVersion() {
		return this.version;
	}
	/**
	 * The block where this version is defined, or null when none is known, such as for a node
	 * outside any statement.
	 */
	public BasicBlock getScope() {
		if (block != null) {
			// variable defined as phi node
			return block.getMethod();
		} else if (expr != null && expr.getEnclosingStatement() != null) {
			// statement-scoped variable
			return expr.getEnclosingStatement().getBasicBlock();
		} else if (inlinedExpr != null) {
			// inlined expression
			return inlinedExpr.getEnclosingStatement().getBasicBlock();
		}
		return null;
	}
	private void addUse(Operand use) {
		uses.add(use);
	}
	public List<Operand> getUses() {
		return uses;
	}
	/**
	 * For a slot, the base is described recursively: field f of base x:1 at version 2 gives
	 * x:1.f:2.
	 */
	public String describe() {
		String prefix;
		if (variable != null) {
			prefix = variable.getFullName();
		} else if (phiVar != null) {
			prefix = phiSource.describe() + "." + phiVar.getName();
		} else {
			assert false;
			prefix = "<unknown SSA var>";
		}
		return prefix + ':' + version;
	}
	public TypeRef getType() {
		TypeRef type = null;
		VariableDeclaration var = getVariable();
		if (var != null) {
			type = var.getType();
		} else {
			FieldMeta property = getPhiVar();
			if (property != null) {
				type = property.getType();
			}
		}
		return type;
	}
	/**
	 * Slot names use the base's toString, so field f of x version 1 is named x_1.f.
	 */
	public String getName() {
		if (variable != null) {
			return variable.getSymbolNode().getName();
		} else if (phiVar != null) {
			return phiSource + "." + phiVar.getName();
		} else {
			assert false;
			return "<unknown>";
		}
	}
	public Language getNameNode() {
		if (variable != null) {
			return variable.getSymbolNode();
		} else if (phiVar != null) {
			return phiVar;
		} else {
			assert false;
			return null;
		}
	}
	@Override
	public String toString() {
		return getName() + "_" + version;
	}
	/**
	 * Orders by text, so x_10 sorts before x_2; this version sorts before any object that is not
	 * an SsaVariable.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof SsaVariable) {
			return toString().compareTo(o.toString());
		} else {
			return -1;
		}
	}
	/**
	 * Despite its name, this always defines a new version for the node's declaration and pushes it
	 * as the reaching definition in block.
	 */
	protected static SsaVariable lookupExprVersion(VarNode exprNode, BasicBlock block) {
		return lookupLocalVersion(exprNode, exprNode.getVarDecl(), block);
	}
	/**
	 * Creates the phi's result version for its location, which is a declaration or a slot, and
	 * links it to the phi.
	 */
	protected static SsaVariable createBlockVersion(PhiNode phi, BasicBlock block) {
		SsaVariable version = getVarInfo(phi.getLocation()).createBlockVersion(phi, block);
		phi.setResult(version);
		return version;
	}
	/**
	 * Every registered slot whose base is version gets a new definition with no node in block, so
	 * later uses of that field attach to the new version instead of the earlier one.
	 */
	protected static void invalidateVersion(SsaVariable version, BasicBlock block) {
		for (Map.Entry<ValueSlot, VarInfo> phiVar : phiVarInfoByVar.get().entrySet()) {
			if (version.equals(phiVar.getKey().getValue())) {
				phiVar.getValue().inlinedVersion(null, block);
			}
		}
	}
	/**
	 * Only VariableDeclaration and ValueSlot locations are accepted; anything else throws ClassCastException.
	 */
	private static VarInfo getVarInfo(Object var) {
		if (var instanceof VariableDeclaration)
			return getOrCreateVarInfo((VariableDeclaration) var);
		else if (var instanceof ValueSlot)
			return getOrCreatePhiInfo((ValueSlot) var);
		else
			throw new ClassCastException();
	}
	/**
	 * Registers the slot in both maps the first time it is seen, then always defines a new inlined
	 * version.
	 */
	protected static SsaVariable getOrCreateInlined(FieldAccessExpr expr, ValueSlot slot, BasicBlock block) {
		VarInfo info = varInfoByValue.get().get(slot);
		if (info == null) {
			info = new VarInfo(slot);
			varInfoByValue.get().put(slot, info);
			phiVarInfoByVar.get().put(slot, info);
		}
		return info.inlinedVersion(expr, block);
	}
	protected static SsaVariable lookupVarVersion(VariableDeclaration var, BasicBlock block) {
		return lookupLocalVersion(null, var, block);
	}
	/**
	 * A null declaration yields null; otherwise a new version is defined.
	 */
	private static SsaVariable lookupLocalVersion(VarNode exprNode, VariableDeclaration var, BasicBlock block) {
		VarInfo info = getOrCreateVarInfo(var);
		if (info == null) {
			return null;
		}
		return info.exprVersion(exprNode, block);
	}
	/**
	 * Records a use of the node's declaration. The first time the declaration is seen, an implicit
	 * version with no node is defined first, so a read before any write still gets version 0.
	 */
	protected static SsaVariable getOrCreateExpr(VarNode expr, BasicBlock block) {
		VariableDeclaration varDecl = expr.getVarDecl();
		VarInfo info = varInfoByValue.get().get(varDecl);
		if (info == null) {
			// this implicitly creates variables using lookupLocalVersion
			lookupLocalVersion(null, varDecl, block);
			info = varInfoByValue.get().get(varDecl);
		}
		SsaVariable version = info.versionFor(new LocalOperand(expr), block);
		return version;
	}
	/**
	 * Records the phi as a use of its location's reaching version; a phi without a location gets
	 * null. A missing VarInfo is created through the declaration or slot path, which also defines
	 * an implicit first version.
	 */
	protected static SsaVariable getOrCreateBlockUse(PhiNode phi, BasicBlock block) {
		ValueKey location = phi.getLocation();
		if (location == null) {
			return null;
		}
		VarInfo info = varInfoByValue.get().get(location);
		if (info == null) {
			if (location instanceof VariableDeclaration) {
				lookupLocalVersion(null, (VariableDeclaration) location, block);
				info = varInfoByValue.get().get(location);
			} else {
				getOrCreateInlined(null, (ValueSlot) location, block);
				info = varInfoByValue.get().get(location);
			}
		}
		SsaVariable version = info.versionFor(new PhiOperand(phi), block);
		return version;
	}
	/**
	 * Records a field access as a use of the slot's reaching version. The first time the slot is
	 * seen, getOrCreateInlined defines a version for expr before the use is recorded.
	 */
	protected static SsaVariable getOrCreateInlinedUse(FieldAccessExpr expr, ValueSlot slot, BasicBlock block) {
		VarInfo info = varInfoByValue.get().get(slot);
		if (info == null) {
			// this implicitly creates an inlined field via getOrCreateInlined
			getOrCreateInlined(expr, slot, block);
			info = varInfoByValue.get().get(slot);
		}
		SsaVariable version = info.versionFor(new FieldOperand(expr), block);
		return version;
	}
	/**
	 * Forces the function's postProcess, then reads the VarInfo attribute that only the
	 * declaration constructor sets. A declaration without one gives an empty list.
	 */
	public static List<SsaVariable> getVersions(VariableDeclaration var) {
		FunDecl fun = var.getRoot();
		if (fun != null) {
			fun.postProcess();
		}
		VarInfo info = var.getObjectAttribute(varInfoFactory);
		return info == null ? Collections.<SsaVariable>emptyList() : info.getVersions();
	}
	private static VarInfo getOrCreateVarInfo(VariableDeclaration var) {
		if (var == null)
			return null;
		VarInfo info = varInfoByValue.get().get(var);
		if (info == null) {
			info = new VarInfo(var);
			varInfoByValue.get().put(var, info);
		}
		return info;
	}
	private static VarInfo getOrCreatePhiInfo(ValueSlot slot) {
		if (slot == null)
			return null;
		VarInfo info = varInfoByValue.get().get(slot);
		if (info == null) {
			info = new VarInfo(slot);
			varInfoByValue.get().put(slot, info);
			// Only slots registered here or in getOrCreateInlined are seen by invalidateVersion.
			phiVarInfoByVar.get().put(slot, info);
		}
		return info;
	}
	/**
	 * Pops one definition for each entry recorded under block, undoing each define made there. A
	 * null entry ends the loop early, and the emptied stack stays in the map.
	 */
	protected static void popDefSites(BasicBlock block) {
		Stack<VarInfo> defs = defSitesByVar.get().get(block);
		if (defs == null)
			return;
		VarInfo var;
		while (!defs.empty() && (var = defs.pop()) != null) {
			var.popDef(block);
		}
	}

	/**
	 * With assertions on, a second call in the same thread without clearThreadState fails. The
	 * maps are LinkedHashMaps, so invalidateVersion walks slots in registration order.
	 */
	protected static void initThreadState() {
		assert varInfoByValue.get() == null : "var info already set in current thread";
		assert phiVarInfoByVar.get() == null : "phi var info already set in current thread";
		assert defSitesByVar.get() == null : "def sites already set in current thread";

		varInfoByValue.set(new LinkedHashMap<ValueKey, VarInfo>());
		phiVarInfoByVar.set(new LinkedHashMap<ValueSlot, VarInfo>());
		defSitesByVar.set(new LinkedHashMap<BasicBlock, Stack<VarInfo>>());
	}

	/**
	 * Drops every table for the thread; versions already created keep their uses.
	 */
	protected static void clearThreadState() {
		varInfoByValue.remove();
		phiVarInfoByVar.remove();
		defSitesByVar.remove();
	}
	/**
	 * The versions of one local or field slot while SsaTransform walks the dominator tree: every
	 * version made so far, and the stack of definitions that reach the block being renamed. Each
	 * definition is also recorded under its block in defSitesByVar, so popDefSites can undo it.
	 */
	static class VarInfo {
		/**
		 * Exactly one of variable and slot is non-null, depending on which constructor was used.
		 */
		private final VariableDeclaration variable;
		private final ValueSlot slot;
		/**
		 * Every version ever defined; the list never shrinks, and its size gives the next version
		 * number.
		 */
		private final List<SsaVariable> versions = new ArrayList<SsaVariable>();
		/**
		 * The definitions that reach the current block, newest on top; versionFor reads the top.
		 */
		private final Stack<SsaVariable> defs = new Stack<SsaVariable>();

		VarInfo(VariableDeclaration variable) {
			this.variable = variable;
			this.slot = null;
			variable.setObjectAttribute(varInfoFactory, this);
		}

		VarInfo(ValueSlot slot) {
			this.variable = null;
			this.slot = slot;
		}

		/**
		 * Pushes the version both here and under block in defSitesByVar, so one popDef per
		 * recorded entry restores the previous reaching definition. Example: defining versions 0
		 * and 1 in block B records this VarInfo twice under B, and popDefSites(B) pops both.
		 */
		private SsaVariable define(SsaVariable version, BasicBlock block) {
			versions.add(version);
			defs.push(version);
			Stack<VarInfo> sites = defSitesByVar.get().get(block);
			if (sites == null) {
				sites = new Stack<VarInfo>();
				defSitesByVar.get().put(block, sites);
			}
			sites.push(this);
			return version;
		}

		SsaVariable createBlockVersion(PhiNode phi, BasicBlock block) {
			return define(variable != null ? new SsaVariable(phi, variable, versions.size())
					: new SsaVariable(phi, slot, versions.size()), block);
		}

		SsaVariable inlinedVersion(FieldAccessExpr expr, BasicBlock block) {
			return define(new SsaVariable(expr, slot, versions.size()), block);
		}

		SsaVariable exprVersion(VarNode expr, BasicBlock block) {
			return define(new SsaVariable(expr, variable, versions.size()), block);
		}

		/**
		 * The definition that reaches block, a new one when none does yet; op is added to its uses.
		 */
		SsaVariable versionFor(Operand op, BasicBlock block) {
			// An implicit definition created here is recorded under block like any other, so
			// popDefSites removes it too.
			SsaVariable current = defs.isEmpty() ? (variable != null ? exprVersion(null, block)
					: inlinedVersion(null, block)) : defs.peek();
			current.addUse(op);
			return current;
		}

		List<SsaVariable> getVersions() {
			return versions;
		}

		/**
		 * block is not used; the top definition is removed.
		 */
		void popDef(BasicBlock block) {
			defs.pop();
		}
	}
}
