package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the text given to JsonConvert.DeserializeObject together with JsonSerializerSettings,
 * whose TypeNameHandling lets the text name the types to create.
 */
public class JsonTypeNameHandlingDetector extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, AccessPath2>> lookupPairs(Block block) {
        List<Pair<ResolvedType, AccessPath2>> list = new ArrayList<>();
        block.accept(new DefaultNodeVisitor<Object, Object>() {
            @Override
            public Object visit(FunctionCall call, Object o) {
                FunctionDescriptor function = call.resolveFunction();
                if (function != null && "DeserializeObject".equals(function.getName()) && function.getOwner() != null
                        && implementsType(function.getOwner(), "Newtonsoft.Json.JsonConvert")) {
                    List<ResolvedType> args = getArgValues(call);
                    boolean settings = args.stream().anyMatch(arg -> arg != null
                            && "Newtonsoft.Json.JsonSerializerSettings".equals(getTypeName(arg.getResolvedType())));
                    if (settings && args.get(0) != null) {
                        list.add(Pair.of(args.get(0), AccessPath2.EMPTY));
                    }
                }
                super.accept((ProgramNode) call, o);
                return null;
            }
        }, null);
        return list;
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "JsonTypeNameHandlingDetector";
    }
}
