/*
 * Passes firstArguments a predicate that accepts constructors, or functions named init^, whose
 * owner implements MongoDB.Bson.BsonJavaScript, and returns the resulting pairs of expression and
 * element path.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the code given to a new BsonJavaScript, which MongoDB runs as a $where filter.
 */
public class BsonWhereDetector extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        return firstArguments(block, (function, args) -> (function.isConstructor() || "init^".equals(function.getName()))
                && implementsType(function.getOwner(), "MongoDB.Bson.BsonJavaScript"));
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "BsonWhereDetector";
    }
}
