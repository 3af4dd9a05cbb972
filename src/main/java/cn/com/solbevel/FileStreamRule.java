/*
 * Runs a FileStreamVisitor over a block and returns, in the order found, each first argument of a
 * File call on a ControllerBase type whose type is not System.String.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .net任意文件读取2
 */
public class FileStreamRule extends PairResolverLocator {
    /**
     * A new visitor per call; every hit is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        FileStreamVisitor visitor = new FileStreamVisitor(this);
        // The visitor's results list is read only after accept returns.
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "5A84E995-8162-4A26-B958-BE337E9440EE";
    }
}
