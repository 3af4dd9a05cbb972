/*
 * Walks a program tree and, at each function call, records argument tuples for the SinkRules that
 * the rule repository finds for that call, adding them to the caller's map keyed by rule. Matching
 * runs before the call is passed on to the default visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

class ArgumentPairCollector extends DefaultNodeVisitor<Map<SinkRule, List<List<Pair<ProgramNode, ElementPath>>>>, Void> {

    @Override
    public Void visit(FunctionCall call, Map<SinkRule, List<List<Pair<ProgramNode, ElementPath>>>> data) {
        collectMatches(call, data);
        return super.visit(call, data);
    }


    private void collectMatches(FunctionCall call, Map<SinkRule, List<List<Pair<ProgramNode, ElementPath>>>> data) {
        FunctionDescriptor info = call.resolveFunction();

        for (Rule rule : RuleLoader.getRuleRepository().findRules(call, SinkRule.class)) {
            if (!(rule instanceof SinkRule))
                continue;
            SinkRule sinkRule = (SinkRule) rule;
            List args = call.getArguments();
            TypeRef[] argTypes = info.getParamTypes();
            call.resolveFunction();

            Argument sink = sinkRule.getSink();
            ParamTypeMatcher type = sinkRule.getParamType();
            // Only the first argument position that the sink accepts, and that also passes the
            // optional type matcher, is used; the break below ends the scan. With arguments (a, b,
            // c) and a sink matching positions 1 and 2, only b is recorded.
            for (int i = 0; i < args.size(); i++) {
                if (!sink.matches(info, i))
                    continue;
                // argTypes is indexed by argument position; arguments past its end (variadic
                // extras) have no declared type and do not satisfy a type matcher.
                if (type != null && (i >= argTypes.length || !type.matchesType(argTypes[i])))
                    continue;

                List<Pair<ProgramNode, ElementPath>> match = new ArrayList<Pair<ProgramNode, ElementPath>>();

                /// put tainted args at position 0
                Argument insertion = sinkRule.getInsertion();
                // The sink argument is always element 0, followed by every insertion-matched
                // argument in position order; if the insertion also matches the sink's position,
                // that argument appears twice.
                match.add(Pair.of((ProgramNode) args.get(i), ElementPath.EMPTY));
                if (insertion != null)
                    for (int j = 0; j < args.size(); j++) {
                        if (insertion.matches(info, j))
                            match.add(Pair.of((ProgramNode) args.get(j), ElementPath.EMPTY));
                    }

                List<List<Pair<ProgramNode, ElementPath>>> matchList = data.get(sinkRule);
                if (matchList == null) {
                    data.put(sinkRule, matchList = new ArrayList<List<Pair<ProgramNode, ElementPath>>>());
                }
                matchList.add(match);
                break;
            }
        }
    }


}
