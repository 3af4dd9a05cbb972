package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * .net服务契约实现方法的参数，应当视为污染来源
 * 前提条件，对应的方法覆盖了由ServiceContract修饰的类型中的方法
 */
public class ServiceContractRule extends PairResolverLocator {
    /**
     * A fresh visitor per call. Each argument found is paired with ElementPath.EMPTY, and a block
     * with no matches gives an empty list.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        ServiceContractVisitor visitor = new ServiceContractVisitor(this);
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "38A1298C-649D-42BE-8D8C-D0FD66649D78";
    }
}
