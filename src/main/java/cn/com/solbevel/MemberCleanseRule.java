/*
 * Cleanse rule on one target expression. Its single initial path is the declared type's path,
 * tagged from the reason's signed rule. applyCleanse wraps each node in an InvokeFlowEdge that
 * carries the path's tags and reasons.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * Cleanse rule applied to an expression.
 */
class MemberCleanseRule extends AbstractCleanseRule {

    private final Expression target;

    @Nullable
    private final FunctionDescriptor resolver;

    public MemberCleanseRule(FunctionTaintAnalyzer parent, TypedBinding map,
                             Expression dataFlow, @Nullable UseContext successors, Reason reason, FunctionDescriptor resolver) {
        // The reason and any generic binding are recorded under the substitution path, while tags
        // are keyed by the declared type's path below.
        super(parent, map.getSubstitution(), reason, map, successors);
        this.target = dataFlow;
        this.resolver = resolver;
        // A null reason or unsigned rule leaves both sets empty, which outside debug mode makes
        // this path resolved at once.
        SignedSet tags = SignedSet.EMPTY2;
        if (reason != null) {
            // Assumes any rule behind a non-null reason is a SignedRule.
            SignedRule rule = (SignedRule) reason.getRule();
            if (rule.isSigned()) {
                tags = SignedSet.ofSets(rule.getPositive(), rule.getNegative());
            }
        }
        // Fresh TagSets are built because mergeFrom and resolveConflicts change these sets in
        // place.
        rules.put(map.getDeclaredType().path,
            new NullSafePair<>(new TagSet(tags.getPositive()), new TagSet(tags.getNegative())));
    }

    @Override
    protected AbstractSourceLocation getScope() {
        return target.getLocation();
    }

    @Override
    protected PathChainNode applyCleanse(PathChainNode operand, ElementPath name,
        TagSet positive, TagSet negative) throws ConflictException {
        return new InvokeFlowEdge(owner.filter, operand, SignedSet.ofSets(positive, negative),
            target, name, getRules(name), resolver);
    }

    @Override
    protected StringBuilder describe(StringBuilder sb, ElementPath path) {
        sb.append(FunctionTaintAnalyzer.describeKind(target)).append(' ');
        sb.append(target.toString());
        return sb;
    }
}
