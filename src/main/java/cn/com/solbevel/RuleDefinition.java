/*
 * Rule metadata read from XML: a rule set name, or category tags when that name is blank, and four
 * optional numeric grades. levelFor maps these grades to a level of 1, 3 or 5. When no effect is
 * set, it falls back to a default grade. The default grade is loaded lazily from the rule
 * repository if it is still 0.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public abstract class RuleDefinition extends AbstractRule implements RuleDescriptor{
	
	private String name;
	/**
	 * Filled only when RuleSetName is blank; stays null if no category tag has text.
	 */
	private List<String> names;
	private String ruleSetName;
	private float defaultGrade;
	private float effect;
	private float veracity;
	private float possibility;
	
	@Override
	public String getId2() {
		return getId();
	}

	@Override
	public List<String> getTags(){
		return names;
	}
	
	@Override
	public void setTags(List<String> labels) {
		this.names = labels;
	}

	@Override
	public String getDescription() {
		return ruleSetName;
	}
	
	/**
	 * Both thresholds are 2.5. Both values reaching 2.5 gives 5, only one reaching it gives 3, and
	 * neither gives 1. For example, (1.0, 3.0) gives 3.
	 */
	private int gradeFrom(float valueA, float valueB) {
		float lower = 2.5F;
		float upper = 2.5F;
		return valueB >= lower ? (valueA >= upper ? 5 : 3) : (valueA >= upper ? 3 : 1);
	}


	@Override
	public void setDescription(String description) {
		this.ruleSetName = description;
	}
	
	@Override
	public int levelFor(float difficulty) {
		// With effect set, the score is possibility times veracity times difficulty over 25. For
		// example, 5*5*3/25 = 3.0, and with effect 3.0 the result is 5.
		if(this.effect > 0.0F) {
			return this.gradeFrom(this.possibility * this.veracity * difficulty / 25.0F, this.effect);
		}else {
			// A default grade of 0 is treated as unset and is replaced by the repository's bug
			// severity for this rule set, which is cached in the field.
			if(defaultGrade == 0.0F) {
				defaultGrade = RuleLoader.getRuleRepository().getRuleForCategoryId(this.ruleSetName).getBugSeverity();
			}
			// For example, 4.0 gives 5, 1.0 gives 1, and 2.0 gives 3.
			return this.defaultGrade > 3.0F ? 5 :  (this.defaultGrade <= 1.0F ? 1: 3);
		}
	}
	
	public RuleDefinition(Element ruleNode){
		super(ruleNode);
		this.ruleSetName = readText(ruleNode,"RuleSetName");
		// Category tags are read only when no rule set name is given, in the iteration order of
		// the map's values.
		if(StringUtils.isBlank(this.ruleSetName)) {
			for(String tag : XmlTagNames.getCategoryIdByType().values()) {
				String docName = readText(ruleNode,tag);
				if(StringUtils.isNotBlank(docName)) {
					if(names == null) {
						this.names = new ArrayList();
					}
					names.add(docName);
				}
			}
		}
		// Grades are read last, after the names are set.
		this.loadGrades(ruleNode);
	}
	
	public String readText(Element ele, String nodeName) {
		Element childNode = XmlUtils.getChild(ele, nodeName);
		// Returns null when the child is absent, which the constructor checks for with isBlank.
		return childNode != null ? XmlUtils.getText(childNode) : null;
	}
	
	@Override
	public float getWeight() {
		// Uses the same lazy lookup as levelFor, so the first call may query the rule repository.
		if(defaultGrade == 0.0F) {
			defaultGrade = RuleLoader.getRuleRepository().getRuleForCategoryId(this.ruleSetName).getBugSeverity();
		}
		return defaultGrade;
	}
	
	public void loadGrades(Element ruleNode) {
		Element defaultGradeElement = XmlUtils.getChild(ruleNode, "DefaultGrade");
		if(defaultGradeElement!=null) {
			// Each grade is optional and stays 0 when absent; text that is not a number makes
			// Float.parseFloat throw NumberFormatException.
			defaultGrade = Float.parseFloat(XmlUtils.getText(defaultGradeElement));
		}
		Element effectElement = XmlUtils.getChild(ruleNode, "Effect");
		if (effectElement != null) {
			effect = Float.parseFloat(XmlUtils.getText(effectElement));
		}		
		Element veracityElement = XmlUtils.getChild(ruleNode, "Veracity");
		if (veracityElement != null) {
			veracity = Float.parseFloat(XmlUtils.getText(veracityElement));
		}		
		Element possibilityElement = XmlUtils.getChild(ruleNode, "Possibility");
		if (possibilityElement != null) {
			possibility = Float.parseFloat(XmlUtils.getText(possibilityElement));
		}
	}


}
