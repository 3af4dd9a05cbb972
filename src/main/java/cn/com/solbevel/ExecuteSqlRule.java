/*
 * Finds the SQL argument of ExecuteSqlCommand and ExecuteSqlCommandAsync calls made through
 * RelationalDatabaseFacadeExtensions, skipping FormattableString values. lookupPairs hands the
 * walk to ExecuteSqlVisitor, which reads executeSqlPattern and the static type helpers from this
 * class.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .Net执行非查询sql
 */
public class ExecuteSqlRule extends PairResolverLocator {
    /**
     * The Async suffix is optional, and the whole name must match, so ExecuteSqlCommandX is
     * rejected.
     */
    final static Pattern executeSqlPattern = Pattern.compile("ExecuteSqlCommand(Async)?");

    /**
     * A new visitor per call; each hit is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block declaration) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        ExecuteSqlVisitor visitor = new ExecuteSqlVisitor(this);
        declaration.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "318931F7-9A6C-4211-85F2-EBD4D6FC16DD";
    }
}
