/*
 * Emits the trace elements for one assignment reached by a taint path. The result location comes
 * from the constant propagator's path of the assigned expression. When there is none, it comes
 * from a non-temporary alias resolved through a single cleanse-rooted chain, or else from the
 * assignment's target. A typed node for that location is always appended first. When the location
 * came from an alias, an edge node from the assignment target to the alias location follows it. An
 * assignment whose target base is a global node is marked GLOBAL_FIELD, with a rule reason when
 * the global's scope is forced metadata.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;

public class AssignmentEdge extends AssignmentNode implements Visitor {
    public AssignmentEdge(TaintFunctionAnalyzer owner, PathChainNode parent, MethodInvocationAction node) throws ConflictException {
        super(owner, parent, node);
        this.owner = owner;
    }


    @Override
    public void visit(ElementList fu) {
        // The key of the assignment held by the superclass is the expression whose value is
        // tracked.
        Expression operation = assignment.getKey();

        ListElement en2 = null;

        IssueType level = IssueType.EXACT;
        PathNode resultLocation;
        RuleReason reason = null;
        // A path from the constant propagator takes precedence; the alias fallback below runs only
        // when it is null.
        resultLocation = ConstantPropagator.pathOf(operation);

        Statement currentStatement = operation.getEnclosingStatement();
        if (resultLocation == null) {
            AccessPathRef right = assignment.getTo();
            // A temporary-named target leaves resultLocation null, so visit appends nothing for
            // it.
            if (!(ExpressionNames.isTempName(right.base.getName()))) {
                AccessPathRef left = resolveAlias(operation);
                // The alias is used only if it resolved, differs from the target, and is not
                // itself a temporary name.
                boolean f = left != null && !left.equals(right)
                        && !ExpressionNames.isTempName(left.base.getName());
                if (f) {
                    resultLocation = left.createLocation();

                    TypedBinding binding = assignment.getRegion();
                    if (binding instanceof MultiValueSource) {
                        MultiValueSource src = (MultiValueSource) CompareUtils.checked(binding);
                        ElementList items = new ElementList();
                        for (AliasOperation fu2 : src.getItems()) {
                            items.addChecked(fu2.createExpression(owner.context6.tracker, owner.context6.method));
                        }
                        en2 = owner.context6.tracker.createSequenceEdgeNode(
                                owner.context6.method,
                                currentStatement.getLocation(),
                                resultLocation, right.createLocation(), items);
                    } else if (binding instanceof GlobalValueSource) {
                        GlobalValueSource src = (GlobalValueSource) CompareUtils.checked(binding);
                        // The level passed here is still EXACT, because the GLOBAL_FIELD change
                        // happens further down.
                        en2 = owner.context6.tracker.createWeightedEdgeNode(
                                owner.context6.method,
                                currentStatement.getLocation(),
                                resultLocation, right.createLocation(), src.getValues(),
                                level);
                    } else {
                        en2 = owner.context6.tracker.createEdgeNode(
                                owner.context6.method,
                                currentStatement.getLocation(),
                                resultLocation, right.createLocation());
                    }

                } else {
                    // Without a usable alias, the assignment target itself becomes the result
                    // location and no edge node is built.
                    resultLocation = right.createLocation();
                }
            }
        }

        if (resultLocation != null) {
            Location loc2 = assignment.getTo().base;
            if (loc2 instanceof GlobalNode) {
                level = IssueType.GLOBAL_FIELD;
                // Only a ForcedGlobalFieldMeta scope supplies a rule reason; otherwise the reason
                // stays null.
                ClassDescriptor scope = loc2.getScope();
                if (scope instanceof ForcedGlobalFieldMeta) {
                    ForcedGlobalFieldMeta meta = (ForcedGlobalFieldMeta) scope;
                    reason = RuleReason.of(meta.getRule());
                }

            }
            ListElement assign = owner.context6.tracker
                    .createTypedNode(owner.context6.method, reason,
                            currentStatement, resultLocation, operation, level);
            // The typed node goes in before the optional edge node, so the list reads result first
            // and link second.
            fu.addChecked(assign);
        }
        if (en2 != null) {
            fu.addChecked(en2);
        }
    }

    /**
     * Looks up the write constraint recorded for the expression. It yields a path only when that
     * constraint is an AssignPartial whose previous constraint solves to exactly one chain node.
     * That node must have empty input and output paths and a CleanseEntry root. The result keeps
     * the cleanse rule's base and appends the solver's alias path for the expression to the rule's
     * path; every other case returns null.
     */
    private AccessPathRef resolveAlias(Expression key) {
        SimpleConstraint c = owner.table.writes.get(key);
        if (c instanceof AssignPartial) {
            AssignPartial ac = (AssignPartial) c;
            List<PathChainNode> list = owner.context6.engine.solve(ac.getPrevious());
            // Zero or several solutions are treated as ambiguous and give null.
            if (list.size() == 1) {
                PathChainNode p = list.get(0);
                // Emptiness is tested by reference against the shared ElementPath.EMPTY.
                if (p.getInputPath() == ElementPath.EMPTY
                        && p.getOutputPath() == ElementPath.EMPTY
                        && p.getRoot() instanceof CleanseEntry) {
                    AccessPathRef q = owner.context6.callGraphInfo.getSolver().queryAlias(key);
                    CleanseEntry left = (CleanseEntry) p.getRoot();
                    AccessPathRef rule = left.rule;
                    // For example, a rule path [a] and an alias path [b] give the rule's base with
                    // path [a, b].
                    return new AccessPathRef(rule.base, ElementPath.concat(rule.path, q.path));
                }
            }
        }
        return null;
    }

    private final TaintFunctionAnalyzer owner;

}
