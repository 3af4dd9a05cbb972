/*
 * Reports field accesses whose names look like credit card numbers. A CreditCardFieldCollector
 * walks the block, and each match it keeps becomes one pair in the returned list, in collection
 * order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class CreditCardFieldRule extends PairRule {
    /**
     * The case-insensitive flag covers all three alternatives, so "CCN_hash" matches through
     * ^ccn.*.
     */
    final static Pattern CREDIT_CARD_PATTERN = Pattern.compile("(?i).*credit.*card.*(num|no).*|^ccn.*|.*ccn$");

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block block) {

        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<Pair<ResolvedType, ElementPath>>();

        CreditCardFieldCollector collector = new CreditCardFieldCollector(this);
        block.accept(collector, null);

        for (ResolvedType match : collector.getMatches()) {
            // Every match is reported with ElementPath.EMPTY.
            pairs.add(Pair.of(match, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "D5A28145-5A59-4F73-8C2A-4948739A0788";
    }
}
