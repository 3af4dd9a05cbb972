/*
 * Unkeyed rule that runs a collector over one function declaration and turns each collected group
 * of resolved types into a group of pairs, each pairing a type with ElementPath.EMPTY.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class PlainListRule extends RuleBase {

    protected abstract PlainListCollector createCollector();

    @Override
    public List<List<Pair<ProgramNode, ElementPath>>> scan(FunDecl fun) {
        List<List<Pair<ProgramNode, ElementPath>>> list = new ArrayList<>();
        // A fresh collector per call keeps groups from earlier functions out of this result.
        PlainListCollector collector = createCollector();
        fun.accept(collector, null);
        for (List<ResolvedType> l : collector.getGroups()) {
            List<Pair<ProgramNode, ElementPath>> group = new ArrayList<>();
            for (ResolvedType type : l) {
                group.add(Pair.of(type, ElementPath.EMPTY));
            }
            list.add(group);
        }
        return list;
    }

}
