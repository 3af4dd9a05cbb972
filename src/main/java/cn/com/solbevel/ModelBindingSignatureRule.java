/*
 * Finds value-provider arguments of model binding calls in a block and returns each as a pair with
 * an empty element path. lookupPairs runs a new ModelBindingVisitor over the block; the visitor
 * reads the two patterns from this rule. The visitor's found values are then copied in order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports value-provider arguments of UpdateModel/TryUpdateModel calls on model types that carry
 * no binding or ignore markers.
 */
public class ModelBindingSignatureRule extends PairResolverLocator {
    /**
     * Package-private so ModelBindingVisitor can read them; matches BindRequiredAttribute and
     * BindNeverAttribute.
     */
    Pattern bindAttributePattern =
            Pattern.compile("System\\.Web\\.ModelBinding\\.Bind(Required|Never)Attribute");
    /**
     * Matches FormValueProvider, QueryStringValueProvider and CookieValueProvider.
     */
    Pattern valueProviderPattern =
            Pattern.compile("System\\.Web\\.ModelBinding\\.(Form|QueryString|Cookie)ValueProvider");

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();

        // A fresh visitor per block keeps one block's results out of the next; a block with no
        // findings gives an empty list.
        ModelBindingVisitor visitor = new ModelBindingVisitor(this);
        block.accept(visitor, null);
        for (ResolvedType resolvedType : visitor.getFound()) {
            pairs.add(Pair.of(resolvedType, ElementPath.EMPTY));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "0958AFFC-3E00-440D-85C2-52A9B77BA8DC";
    }
}
