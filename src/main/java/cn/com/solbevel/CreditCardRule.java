/*
 * Works like CreditCardFieldRule but for variable references. A CreditCardCollector walks the
 * block, and each VarNode it keeps becomes one pair, in collection order. A new collector is built
 * on every call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class CreditCardRule extends PairRule {
    /**
     * For example, "userCcn" matches through .*ccn$.
     */
    final static Pattern CREDIT_CARD_PATTERN = Pattern.compile("(?i).*credit.*card.*(num|no).*|^ccn.*|.*ccn$");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {

        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<Pair<ResolvedType, ElementPath>>();

        CreditCardCollector collector = new CreditCardCollector(this);
        block.accept(collector, null);

        for (ResolvedType match : collector.getMatches()) {
            // Every match is reported with ElementPath.EMPTY.
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "C9C6592B-9978-4953-B7CC-B7E1DD9CF43D";
    }
}
