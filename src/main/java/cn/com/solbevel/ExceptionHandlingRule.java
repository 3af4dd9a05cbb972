/*
 * Reports references to variables whose type is System.Exception or implements it and that
 * ExceptionHandlingVisitor did not drop after an assignment to the same variable, each paired with
 * an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ExceptionHandlingRule extends PairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        ExceptionHandlingVisitor visitor = new ExceptionHandlingVisitor(this);

        block.accept(visitor, null);
        List<VarNode> matches = visitor.getMatches();
        for (ResolvedType match : matches) {
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }
        return pairs;
    }

    @Override
    public String getId() {
        return "93661CD5-D939-4A34-883F-4FF8560013FA";
    }

}
