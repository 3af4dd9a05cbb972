/*
 * Builds a tree of Check objects from a DOM element and turns it into a Condition<TagSet> for a
 * FunctionCall. parse takes the first child element, and parseNode dispatches on its tag name.
 * Not, Or and And recurse into their children. Leaf tags are read by the static parseX helpers
 * from the "argument" attribute and the element's text or children. evaluate wraps each subclass's
 * doEvaluate and maps an EvalException to ConstantNodes.NEVER.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class Check implements Serializable,Comparable{

	/**
	 * Shared by all checks and used only to report unexpected tags while parsing.
	 */
	private static final Logger LOG = Logger.getLogger(Check.class);
	
	/**
	 * Subclasses build the condition for one call and throw EvalException when they cannot;
	 * callers should use evaluate, which absorbs that exception.
	 */
	protected abstract Condition<TagSet> doEvaluate(FunctionCall fnCall) throws EvalException;
		
	//生成Check对象
	private static Check parseNode(Element docNode, boolean flag) {
		// A null element yields a null check, and parseAll stores that null in its list unchanged.
		if(docNode == null){
			return null;
		}
		String nodeName = docNode.getTagName();
		List<Element> docNodeList = XmlUtils.getChildElements(docNode);
		Check resultCheckObj;
		// Not wraps only the first child element; any further children are ignored, and an element
		// with no children makes get(0) throw.
		if(nodeName.equals("Not")) {
			resultCheckObj = new DelegatingExpr(parseNode(docNodeList.get(0),flag));
		}else if (nodeName.equals("Or")) {
			resultCheckObj = new ChainExpr(parseAll(docNodeList,flag));
		}else if (nodeName.equals("And")) {
			resultCheckObj = new AndCheck(parseAll(docNodeList,flag));
		}else if (nodeName.equals("ConstantCheck")) {
			resultCheckObj = parseConstantCheck(docNode);
		}else if (nodeName.equals("ValueCheck")) {
			// A ValueCheck whose type attribute is exactly "pattern" becomes a regex filter; any
			// other or missing type is parsed as a plain value check.
			if("pattern".equals(docNode.getAttribute("type"))) {
				resultCheckObj = parsePatternCheck(docNode);
			}else {
				resultCheckObj = parseValueCheck(docNode);
			}
		}else if (nodeName.equals("ValueLt")) {
			resultCheckObj = parseValueLt(docNode);
		}else if (nodeName.equals("ValueGt")) {
			resultCheckObj = parseValueGt(docNode);
		}else if (nodeName.equals("TypeCheck")) {
			resultCheckObj = parseTypeCheck(docNode);
		}else {
			// Every tag not matched above, including misspelled ones, ends up parsed as a
			// SignCheck after an error is logged. A SignCheck read while flag is false is also
			// logged but still built.
			if(!nodeName.equals("SignCheck")){
				LOG.error("解析conditional时错误");
			}
			if(!flag){
				LOG.error("解析conditional时错误");
			}
			resultCheckObj = parseSignCheck(docNode);
		}
		return resultCheckObj;
	}
	
	
	 /**
	  * The whole element text becomes the literal.
	  */
	 public static LiteralExpr parseSignCheck(Element docNode){
		 String text = XmlUtils.getText(docNode);
		 return new LiteralExpr(text);
	}
	 
	/**
	 * A missing NamespaceName or ClassName child leaves that constraint null in the resulting
	 * filter.
	 */
	public static NodeRangeFilter parseTypeCheck(Element docNode) {
		 String argument = docNode.getAttribute("argument");
		 PatternValueConstraint namespace = null;
		 PatternValueConstraint className = null;
		 Element namespaceNameNode = XmlUtils.getChild(docNode,"NamespaceName");
		 if(namespaceNameNode!=null) {
			namespace = XmlUtils.readConstraint(namespaceNameNode); 
		 }
		 Element classNameNode = XmlUtils.getChild(docNode,"ClassName");
		 if(classNameNode!=null){
			 className = XmlUtils.readConstraint(classNameNode);
		 }
		return new NodeRangeFilter(argument,namespace,className);
	}
	 
	/**
	 * Only the argument attribute is read; the element's text and children are ignored.
	 */
	public static ExistsFilter parseConstantCheck(Element docNode) {
		 String argument = docNode.getAttribute("argument");
		 return new ExistsFilter(argument);
	}
	
	/**
	 * Only the name of the setting read from the element is kept as the expected value.
	 */
	public static ValueCheck parseValueCheck(Element docNode) {
		 String argument = docNode.getAttribute("argument");
		 Setting docText = XmlUtils.readSetting(docNode);
		 return new ValueCheck(argument,docText.getName());
	}
	
	
	public static RegexFilter parsePatternCheck(Element docNode) {
		 String argument = docNode.getAttribute("argument");
		 ScanOptions option = XmlUtils.readScanOptions(docNode);
		 return new RegexFilter(argument,option);
		
	}
	
	/**
	 * Blank text, or text that is not a long, leaves the threshold at 0. For example, "12" gives
	 * 12, while "abc" logs an error and gives 0. Both branches build the same object.
	 */
	public static ValueLtCheck parseValueLt(Element docNode) {
		 String argument = docNode.getAttribute("argument");
		 String docText = XmlUtils.getText(docNode);
		 long elementValue = 0;
		if(StringUtils.isNotBlank(docText)) {
			try {
				elementValue = Long.parseLong(docText);
			}catch(NumberFormatException e) {
				LoggerHolder.getLogger().error("ValueLt节点的文本不是整数值");
			}
			return new ValueLtCheck(argument,elementValue);
		}else {
			return new ValueLtCheck(argument,elementValue);
		}
	}
	
	//大于测试
	public static ValueGtCheck parseValueGt(Element docNode) {
		// Same parsing rules as parseValueLt: blank or non-numeric text leaves the threshold at 0.
		String argument = docNode.getAttribute("argument");
		String docText = XmlUtils.getText(docNode);
		long elementValue = 0;
		if(StringUtils.isNotBlank(docText)) {
			try {
				elementValue = Long.parseLong(docText);
			}catch(NumberFormatException e) {
				LoggerHolder.getLogger().error("ValueGt节点的文本不是整数值");
			}	
			return new ValueGtCheck(argument,elementValue);
		}else {
			return new ValueGtCheck(argument,elementValue);
		}
	}
	
	/**
	 * Keeps the child order, so the And/Or checks combine conditions in document order.
	 */
	private static List<Check> parseAll(List<Element> docNodeList, boolean flag){
			List conditionalList = new ArrayList(docNodeList.size());
			for(Element docNode : docNodeList){
				Check nodeCheckObj = parseNode(docNode,flag);
				conditionalList.add(nodeCheckObj);
			}
		return conditionalList;
	}
	
	//构造Check对象
	public static Check parse(Element conditionalContent, boolean flag) {
		// Only the first child element of the content is parsed. If the content has no child
		// elements, get(0) throws IndexOutOfBoundsException.
		if(conditionalContent == null){
			return null;
		}
		return parseNode(XmlUtils.getChildElements(conditionalContent).get(0),flag);
	}
	
	/**
	 * A failed evaluation becomes NEVER, so a check that cannot be resolved for this call never
	 * matches rather than propagating the exception.
	 */
	public Condition<TagSet> evaluate(FunctionCall fnCall) {
		Condition<TagSet> resultCondition;
		try {
			resultCondition = this.doEvaluate(fnCall);
		}catch(EvalException e) {
			resultCondition = ConstantNodes.NEVER;
		}
		return resultCondition;
	}
        
    public List<Check> asList()
    {
        // The returned singleton list cannot be modified.
        return Collections.singletonList(this);
    }


}
