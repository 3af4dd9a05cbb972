package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports every path info gathered by UserControlPathCollector, each paired with
 * AccessPath2.EMPTY. No filtering happens here.
 */
public class ReportRule extends PairRule {
    @Override
    public List<Pair<ResolvedType, AccessPath2>> findPairs(Block block) {

        List<Pair<ResolvedType, AccessPath2>> pairs = new ArrayList<Pair<ResolvedType, AccessPath2>>();

        UserControlPathCollector collector = new UserControlPathCollector(this);
        block.accept(collector, null);

        for (ResolvedType pathInfo : collector.getPathInfos()) {
            pairs.add(Pair.of(pathInfo, AccessPath2.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "D9630DFC-0597-41C4-A001-4191BFAB7D8B";
    }
}
