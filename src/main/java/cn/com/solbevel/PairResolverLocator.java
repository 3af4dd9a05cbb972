package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses look up ResolvedType and ElementPath pairs within a block.
 */
public abstract class PairResolverLocator extends CodedRuleBase {
    public abstract List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block);

    /**
     * The first argument of each call in the block, nested calls included, whose resolved function
     * (with an owner) and argument values the test accepts.
     */
    protected List<Pair<ResolvedType, ElementPath>> firstArguments(Block block,
            BiPredicate<FunctionDescriptor, List<ResolvedType>> test) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<>();
        block.accept(new DefaultNodeVisitor<Object, Object>() {
            @Override
            public Object visit(FunctionCall call, Object o) {
                FunctionDescriptor function = call.resolveFunction();
                if (function != null && function.getOwner() != null) {
                    List<ResolvedType> args = getArgValues(call);
                    if (!args.isEmpty() && args.get(0) != null && test.test(function, args)) {
                        list.add(Pair.of(args.get(0), ElementPath.EMPTY));
                    }
                }
                super.accept((ProgramNode) call, o);
                return null;
            }
        }, null);
        return list;
    }
}
