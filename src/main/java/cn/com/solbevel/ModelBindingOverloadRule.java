/*
 * Finds value-provider arguments of model binding calls in a block and turns each one into a pair
 * with an empty element path. lookupPairs runs a fresh ModelBindingOverloadVisitor over the block.
 * That visitor reads the two patterns and the argument and annotation helpers from this rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports Form, QueryString or Cookie value-provider arguments of model binding calls unless the
 * model is marked with bind or JSON-ignore attributes.
 */
public class ModelBindingOverloadRule extends PairResolverLocator {
   /**
    * This matches BindRequiredAttribute and BindNeverAttribute.
    */
   Pattern bindAttributePattern = Pattern.compile("System\\.Web\\.ModelBinding\\.Bind(Required|Never)Attribute");
   /**
    * This matches the Form, QueryString and Cookie value providers.
    */
   Pattern valueProviderPattern = Pattern.compile("System\\.Web\\.ModelBinding\\.(Form|QueryString|Cookie)ValueProvider");

   public ModelBindingOverloadRule() {
   }

   @Override
   public String getId() {
      return "658C7AD0-F918-4ED1-9087-A644F724690B";
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
      // A new visitor is made for each call, so matches never carry over between blocks. Every
      // pair uses ElementPath.EMPTY, and a block with no matches gives an empty list.
      List list = new ArrayList();
      ModelBindingOverloadVisitor visitor = new ModelBindingOverloadVisitor(this);
      block.accept(visitor, null);

      for(ResolvedType arg: visitor.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }
}
