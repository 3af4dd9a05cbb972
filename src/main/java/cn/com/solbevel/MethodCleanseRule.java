/*
 * Cleanse rule on a call site, selected by receiver kind. Tags are keyed by the binding's
 * substitution path and come from the rule only when it is a Diff. collectInputs adds the call's
 * own sources for return and dots receivers, and otherwise the sources of the matching argument.
 * applyCleanse wraps each node in a CallReturnEdge that refers back to this rule.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Cleanse rule applied to the values of a call site, selected by the receiver kind.
 */
class MethodCleanseRule extends AbstractCleanseRule {
    final FunctionCall source;
    final ReceiverKind scope;
    @Nullable
    private final FunctionDescriptor resolver;

    public MethodCleanseRule(FunctionTaintAnalyzer owner, ReceiverRef where, FunctionCall source,
        Reason reason, TypedBinding template, UseContext successors, FunctionDescriptor resolver) {
        // Unlike MemberCleanseRule, reason must be non-null here, since its rule is read below.
        super(owner, template.getSubstitution(), reason, template, successors);
        this.source = source;
        this.scope = where.kind;
        this.resolver = resolver;
        Rule rule = reason.getRule();
        Diff signedSet;
        if (rule instanceof Diff) {
            signedSet = CompareUtils.cast(rule);
        } else {
            // Rules that are not a Diff give empty sets, so the path starts resolved outside debug
            // mode.
            signedSet = SignedSet.EMPTY2;
        }
        rules.put(template.getSubstitution(), new NullSafePair<>(
            new TagSet(signedSet.getPositive()), new TagSet(signedSet.getNegative())));
    }

    @Override
    protected AbstractSourceLocation getScope() {
        return source.getLocation();
    }

    @Override
    protected List<PathChainNode> collectInputs() {
        if ((scope != ReceiverKind.RETURN) && (scope != ReceiverKind.DOTS)) {
            try {
                // A missing argument, or a ReceiverException while finding it, yields no extra
                // inputs.
                Expression arg = ReceiverKind.findProperty(source, scope);
                if (arg != null) {
	                return owner.filter.sourcesFor((ResolvedType)arg);
                }
            } catch (ReceiverException e) {
                // ignored
            }
            return Collections.emptyList();
        }
        // For return and dots receivers, the call expression itself is the source.
        return owner.filter.sourcesFor((ResolvedType)source);
    }

    @Override
    protected PathChainNode applyCleanse(PathChainNode operand, ElementPath path,
        TagSet positive, TagSet negative) throws ConflictException {
        // Passes the rule itself rather than its reasons, so the edge can reach source and scope.
        return new CallReturnEdge(owner.filter, operand, SignedSet.ofSets(positive, negative),
            this, path, resolver);
    }

    @Override
    protected StringBuilder describe(StringBuilder sb, ElementPath path) {
        sb.append(FunctionTaintAnalyzer.describeKind(source)).append(' ');
        sb.append(source.getReferencedName()).append('(').append(scope.toString());
        // The path is appended only when non-empty: the empty path gives "name(scope)", and
        // another gives "name(scope.path)".
        if (!path.equals(ElementPath.EMPTY)) {
	        sb.append('.').append(path.toString());
        }
        sb.append(')');
        return sb;
    }
}
