/*
 * Checks each analyzed function against every language-scoped rule and collects the matches as
 * StructuralTrace issues in a shared buffer. Type-level and field checks run once per owning type,
 * guarded by visitedTypes, while body, node and signature checks run for every function. afterRun
 * moves the buffered issues into the context and records their count, and reset clears the type
 * guard for a fresh run.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the structural checks: each rule file's LanguageScopedRule that fits the function's
 * language gives its bound SecurityRule the function's body, its signature, its owning type and
 * that type's fields. Issues are buffered and published in afterRun.
 */
public class StructuralAnalyzer extends NodeVisitTask {

	public static final String ISSUES_STAT_KEY = "StructuralAnalyzer.issues";

	/**
	 * Thread-safe, so concurrent analyze calls can append to it; it is emptied after each publish.
	 */
	private final List<IdentifiedSymbol> issues = Collections.synchronizedList(new ArrayList<IdentifiedSymbol>());

	/**
	 * A concurrent set in which add returns true only for the first caller per type, which keeps
	 * the once-per-type rule across threads.
	 */
	private final Set<TypeMeta> visitedTypes = ConcurrentHashMap.newKeySet();

	public StructuralAnalyzer(ScanPhase phase, @NotNull PersistentSet<FunctionDescriptor> methods) {
		super(phase, methods);
	}

	@NotNull
	@Override
	public String getLabel() {
		return "StructuralAnalyzer";
	}

	@NotNull
	@Override
	public String getTitle() {
		return "structural";
	}

	@NotNull
	@Override
	protected String getDescription() {
		return "StructuralAnalyzer";
	}

	@Override
	public void reset() {
		// Expiring the phase's progress and clearing the visited types lets the next run check
		// every type again.
		context.getPhaseProgress().expire(AnalysisPhase.STRUCTURAL_ANALYSIS);
		visitedTypes.clear();
	}

	@Override
	public void onError(Throwable err, FunctionDescriptor md) {
		ProjectLogger.severe(1006, err, md.getName());
	}

	@Override
	protected void analyze(@NotNull FunctionDescriptor md, @NotNull FunDecl method) {
		boolean aspx = md.getLanguage() == Language2.ASPX;
		TypeMeta owner = md.getOwner();
		// Each type and its fields are checked once, by the first of its functions to come here.
		boolean newType = owner != null && visitedTypes.add(owner);
		for (LanguageScopedRule rule : RuleLoader.getRuleRepository().getLanguageScopedRules()) {
			SecurityRule check = rule.getScope();
			// Rules without a bound check are skipped; ASPX functions use the rules marked for
			// ASPX, and all other languages use those marked for C#.
			if (check == null || !(aspx ? rule.isAspx() : rule.isCsharp())) {
				continue;
			}
			for (ProgramNode node : check.collectMatches(method)) {
				addIssue(rule, node);
			}
			for (ProgramNode node : check.collectNodes(method)) {
				addIssue(rule, node);
			}
			if (check.methodSignature(md)) {
				addIssue(rule, method);
			}
			if (newType) {
				ClassDecl typeDef = owner.getTypeDef();
				// A null typeDef is dropped by addIssue.
				if (check.matchesType(owner)) {
					addIssue(rule, typeDef);
				}
				for (FieldMeta field : owner.getSymbolValues()) {
					// A field is reported at its declaration (else its type's), told apart by the field's name.
					if (check.matchesNode(field) && typeDef != null) {
						SourceLocation at = field.getDeclarationLocation();
						issues.add(new StructuralTrace(rule, at != null ? at : typeDef.getLocation(), typeDef, field.getFullName()));
					}
				}
			}
		}
	}

	private void addIssue(RuleDescriptor rule, ProgramNode node) {
		// A type without a declaration in the sources has no place to report.
		if (node != null) {
			issues.add(new StructuralTrace(rule, node.getLocation(), node));
		}
	}

	@Override
	protected void afterRun() {
		context.getIssues().addAll(issues);
		Profiler.addToCounter(ISSUES_STAT_KEY, issues.size());
		// The buffer is emptied so a later run does not publish the same issues again.
		issues.clear();
		visitedTypes.clear();
	}
}
