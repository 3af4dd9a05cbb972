/*
 * Runs a fresh ControllerFileContentVisitor over a program and wraps each value it reports in a
 * result pair. The visitor keeps a reference to this rule so it can call the inherited
 * getArgValues, implementsType and getTypeName helpers.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .net网站存在任意文件下载漏洞
 */
public class ControllerFileContentRule extends PairResolverLocator {
    private final static Pattern executeSqlPattern = Pattern.compile("ExecuteSqlCommand(Async)?");

    /**
     * A new visitor per call. Each first argument found is paired with ElementPath.EMPTY, and no
     * match yields an empty list.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        ControllerFileContentVisitor visitor = new ControllerFileContentVisitor(this);
        // The visitor fills its result list during this walk, so the results are read only after
        // accept returns.
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        // A fixed identifier that is returned unchanged on every call.
        return "516660E9-DDC6-40E4-AD1E-D7B33031AEE8";
    }
}
