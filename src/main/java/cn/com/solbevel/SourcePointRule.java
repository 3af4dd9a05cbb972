/*
 * Builds one rule from an XML element and ties it to its RuleSet. The element supplies the
 * optional tips text, outcome argument and sign tags, while name, version and scope are read from
 * the set. applyTo is how the rule's sign tags change a TagSet.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 基础规则的对象类 
 */
public class SourcePointRule extends AbstractRule implements ContextAware, Labeled, Diff {
    private RuleSet ruleSet;

    protected Argument outs;
    
    protected TagSet inSigns, outSigns;
    
    protected String id;
    
    /**规则描述**/
    private String tips;
    
    /**
     * 从XML元素解析规则
     * @param element 规则元素
     * @param ruleSet 所属规则集
     * @param id id前缀
     * @param index 序号，拼接在id前缀之后
     */
    protected SourcePointRule(Element element, RuleSet ruleSet, String id, int index) {
        super(element);
        this.ruleSet = ruleSet;
        // Each child element is optional, and a missing one leaves its field null.
        Element tipsElement = XmlUtils.getChild(element, XmlTagNames.tipsTag);
        if (tipsElement != null) {
            tips = XmlUtils.getText(tipsElement);
        }
        Element outsElement = XmlUtils.getChild(element, XmlTagNames.outsTag);
        if (outsElement != null) {
            outs = Argument.parse(XmlUtils.getText(outsElement));
        }
        
        Element sign = XmlUtils.getChild(element, XmlTagNames.signsTag);
        if (sign != null) {
            // The first set of the pair becomes the positive tags that applyTo adds, and the
            // second the negative tags it removes.
            NullSafePair<TagSet> pair = TagSet.fromXml(sign,  id);
            inSigns  = pair.first;
            outSigns = pair.second;
        }
        // The id is the prefix with the index appended, so prefix R and index 3 give R3.
        this.id = id + index;
    }
    
    public Argument getOutcome() {
        return outs;
    }

    /**规则集**/
    public RuleSet getOwner() {
        return ruleSet;
    }

    @Override
    public String getId() {
        return id;
    }
    
    /**规则集名称**/
    @Override
    public String getName() {
        return ruleSet.getName();
    }
    
    /**匹配结果**/
    @Override
    public Check getExtra() {
        return null;
    }

    @Override
    public void applyTo(TagSet tags) {
        tags.addAll(getPositive());
        // Removal runs after addition, so a tag present in both sets ends up absent.
        tags.removeAll(getNegative());
    }
    
    @Override
    public TagSet getPositive() {
        return inSigns;
    }

    @Override
    public TagSet getNegative() {
        return outSigns;
    }

    @Override
    public ContextFilter getScope() {
        return ruleSet.getScope();
    }

    @Override
    public void setScope(ContextFilter by) {
        // The scope is stored on the RuleSet, so the change is seen by every rule that reads its
        // scope from that set.
        ruleSet.setScope(by);
    }

    @Override
    public boolean isEnabled() {
       return false;
    }

    @Override
    public String getVersion() {
        return ruleSet.getVersion();
    }
    
    /**是否有规则描述**/
    @Override
    public boolean isActive() {
        return tips != null;
    }

    @Override
    public String getLabel() {
        return tips;
    }
}
