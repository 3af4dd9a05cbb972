package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .net任意文件读取
 */
public class FileParamRule extends PairResolverLocator {
    private final static Pattern executeSqlPattern = Pattern.compile("ExecuteSqlCommand(Async)?");

    /**
     * A fresh visitor per call. Each first argument found is paired with ElementPath.EMPTY, and a
     * block with no match gives an empty list.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        FileParamVisitor visitor = new FileParamVisitor(this);
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "54E4C62D-73AB-4194-A2CA-01D5BC7069C4";
    }
}
