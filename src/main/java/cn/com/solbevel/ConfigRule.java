/*
 * Reads one rule element into its parts: the files it applies to, optional property name and value
 * matchers, an optional xpath with a report position, a comment, the XPath version and a
 * NotPresent flag. Everything is read once in the constructor. Afterwards only the xpath and the
 * file target can be replaced, and wrapTarget rewrites the target with a given sequence.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Rule read from XML. Each optional child (File, Property, XML, Comment, XpathVersion, NotPresent)
 * sets its fields only when present.
 */
public class ConfigRule extends RuleDefinition {
	
	private String fileType;
	/**
	 * Stays null for a rule without a File element. ConfigAnalyzer skips such rules before calling
	 * matches on it.
	 */
	private StringMatcher fileTarget;
	private StringMatcher propertyName;
	private StringMatcher propertyValue;
	private String xpath;
	private String reportAt;
	private String comment;
	private boolean hasXml;
	private boolean hasProperty;
	/**
	 * Stays 0 unless XpathVersion parses as an integer. ConfigAnalyzer treats 2 or more as XPath
	 * 2.
	 */
	private int xpathVersion;
    private boolean notPresent;

	public String getFileType() {
		return fileType;
	}

	public StringMatcher getFileTarget() {
		return fileTarget;
	}

	public StringMatcher getPropertyName() {
		return propertyName;
	}

	public StringMatcher getPropertyValue() {
		return propertyValue;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
	    this.xpath = xpath;
    }
	
	public void setFileTarget(StringMatcher val) {
		this.fileTarget = val;
	}
	
	/**
	 * Needs a File element, or fileTarget is null. Matchers that are neither exact nor regex are
	 * left unchanged.
	 */
	public void wrapTarget(String seq) {
		// Exact is tested first, so a matcher that reports both kinds is wrapped as exact.
		if (fileTarget.isExact()) {
			fileTarget = fileTarget.wrapExact(seq);
		} else if (fileTarget.isRegex()) {
			fileTarget = fileTarget.wrapRegex(seq);
		}
	}

	public String getReportAt() {
		return reportAt;
	}

	public String getComment() {
		return comment;
	}
	
	public boolean hasComment() {
		// Null, empty and whitespace-only comments all count as absent.
		return ! StringUtils.isBlank(comment);
	}

	public boolean isXml() {
		return hasXml;
	}

	public boolean isProperty() {
		return hasProperty;
	}

	public ConfigRule(Element elem) {
		super(elem);
		Element file = XmlUtils.getChild(elem, "File");
		if (file != null) {
			fileType = file.getAttribute("type");
			// All three patterns in this constructor are compiled with the same false flag.
			fileTarget = RulePatterns.compileFromString(XmlUtils.getText(file), false);
		}
		Element property = XmlUtils.getChild(elem, "Property");
		// hasProperty is set whenever Property exists, even with neither name nor value. Those
		// matchers may then stay null.
		if (property != null) {
			Element nameElem = XmlUtils.getChild(property, "PropertyName");
			if (nameElem != null) {
				propertyName = RulePatterns.compileFromString(XmlUtils.getText(nameElem), false);
			}
			Element valueElem = XmlUtils.getChild(property, "PropertyValue");
			if (valueElem != null) {
				propertyValue = RulePatterns.compileFromString(XmlUtils.getText(valueElem), false);
			}
			hasProperty = true;
		}
		Element xml = XmlUtils.getChild(elem, "XML");
		if (xml != null) {
			this.xpath = XmlUtils.getAttribute(xml, "xpath");
			this.reportAt = XmlUtils.getAttribute(xml, "reportAt");
			// hasXml is set whenever the XML element exists, even if the xpath attribute is
			// missing.
			hasXml = true;
		}
		Element commentElem = XmlUtils.getChild(elem, "Comment");
		if (commentElem != null) {
			this.comment = XmlUtils.getText(commentElem);
		}
		Element versionNode = XmlUtils.getChild(elem, "XpathVersion");
		if (versionNode != null) {
			String value = XmlUtils.getText(versionNode);
			// A non-numeric version is logged and xpathVersion stays 0, so construction continues.
			try {
				// parseInt accepts a leading sign but no surrounding whitespace, so " 2" fails and
				// is logged. A null text also throws NumberFormatException and takes the same
				// path.
				this.xpathVersion = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				LoggerHolder.getLogger().error("config规则xpath版本错误");
			}
		}
		// Presence alone counts. The element's content is not read.
		if (XmlUtils.getChild(elem, "NotPresent") != null) {
            this.notPresent = true;
        }
	}

    /**
     * @return xpath版本
     */
    public int getXpathVersion() {
        // ConfigAnalyzer.isFound uses this value: 2 or more selects evaluateNodes, and anything
        // lower, including the default 0, selects evaluate.
        return xpathVersion;
    }

    public boolean isNotPresent() {
        return notPresent;
    }
}
