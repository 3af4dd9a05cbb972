/*
 * Each findPairs call creates its own UserControlPathCollector and its own result list, and the
 * pairs keep the collector's order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports every path info gathered by UserControlPathCollector, each paired with
 * ElementPath.EMPTY. No filtering happens here.
 */
public class ReportRule extends PairRule {
    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {

        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<Pair<ResolvedType, ElementPath>>();

        UserControlPathCollector collector = new UserControlPathCollector(this);
        // The collector must have walked the whole block before getPathInfos is read.
        block.accept(collector, null);

        for (ResolvedType pathInfo : collector.getPathInfos()) {
            pairs.add(Pair.of(pathInfo, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "D9630DFC-0597-41C4-A001-4191BFAB7D8B";
    }
}
