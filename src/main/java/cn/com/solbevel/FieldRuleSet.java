/*
 * Builds one FieldMatcher from each Match child of the rule element; matchesAny accepts a field as
 * soon as one matcher accepts it, so a rule with no Match children matches no field.
 */
package cn.com.solbevel;

import java.util.List;

import org.w3c.dom.Element;

public class FieldRuleSet extends AbstractRule {
	private FieldMatcher[] matchers;

	public FieldRuleSet(Element e){
		super(e);

		List<Element> items = XmlUtils.getChildren(e, "Match");
		matchers = new FieldMatcher[items.size()];
		for(int i = 0; i < items.size(); ++i){
			matchers[i] = new FieldMatcher(items.get(i));
		}
	}

	@Override
	public Check getExtra() {
		return null;
	}

	public boolean matchesAny(FieldMeta field){
		for(FieldMatcher matcher : matchers){
			if(matcher.matches(field)){
				return true;
			}
		}

		return false;
	}
}
