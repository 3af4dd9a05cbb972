/*
 * Locates DeserializeObject calls on JsonConvert that also take a JsonSerializerSettings argument,
 * and passes that test to firstArguments for pairing.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the text given to JsonConvert.DeserializeObject together with JsonSerializerSettings,
 * whose TypeNameHandling lets the text name the types to create.
 */
public class JsonTypeNameHandlingDetector extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        // A call counts when any argument has the settings type, whatever its position; null
        // entries in args are skipped before the type check.
        return firstArguments(block, (function, args) -> "DeserializeObject".equals(function.getName())
                && implementsType(function.getOwner(), "Newtonsoft.Json.JsonConvert")
                && args.stream().anyMatch(arg -> arg != null
                        && "Newtonsoft.Json.JsonSerializerSettings".equals(getTypeName(arg.getResolvedType()))));
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "JsonTypeNameHandlingDetector";
    }
}
