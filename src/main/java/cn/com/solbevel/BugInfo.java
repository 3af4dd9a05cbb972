/*
 * Holds one defect type's metadata, built either from just an id or from an XML element whose
 * attributes and child elements fill its fields. The Element constructor reads the id and language
 * attributes, the Type, BugServerity, Description and Advice children and the Category entries. It
 * then sorts each non-blank Reference into one list per standard, keyed by its upper-cased type.
 * Category texts fall back to empty strings after parsing, and unrecognised category or reference
 * types are logged and dropped. The reference lists start empty, and the getters hand out the live
 * lists, so callers' edits change this object.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class BugInfo {

    /**
     * Returns the text of the Category whose type is ClassChin. It is empty when the element had
     * none and null after the String constructor.
     */
    public String getClassChin() {
        return subClassChin;
    }

    /**
     * Returns the text of the Category whose type is SubClassChin, with the same empty and null
     * cases.
     */
    public String getSubClassChin() {
        return detailClassChin;
    }

    /**
     * Returns the text of the Category whose type is DetailClassChin, with the same empty and null
     * cases.
     */
    public String getDetailClassChin() {
        return detailClassChinText;
    }

    public List<String> getCweReferences() {
        return cweReferences;
    }

    /**
     * Replaces the list outright; passing null makes the getter return null instead of an empty
     * list.
     */
    public void setCweReferences(List<String> cweReferences) {
        this.cweReferences = cweReferences;
    }

    public List<String> getOwaspTop10References() {
        return owaspTop10References;
    }

    public void setOwaspTop10References(List<String> owaspTop10References) {
        this.owaspTop10References = owaspTop10References;
    }

    public List<String> getCweSansTop25References() {
        return cweSansTop25References;
    }

    public void setCweSansTop25References(List<String> cweSansTop25References) {
        this.cweSansTop25References = cweSansTop25References;
    }

    public List<String> getIsoIecReferences() {
        return isoIecReferences;
    }

    public void setIsoIecReferences(List<String> isoIecReferences) {
        this.isoIecReferences = isoIecReferences;
    }

    public List<String> getMisraReferences() {
        return misraReferences;
    }

    public void setMisraReferences(List<String> misraReferences) {
        this.misraReferences = misraReferences;
    }

    public List<String> getGbCsharpReferences() {
        return gbCsharpReferences;
    }

    public void setGbCsharpReferences(List<String> gbCsharpReferences) {
        this.gbCsharpReferences = gbCsharpReferences;
    }

    public List<String> getSjReferences() {
        return sjReferences;
    }

    public void setSjReferences(List<String> sjReferences) {
        this.sjReferences = sjReferences;
    }

    public List<String> getPciDssReferences() {
        return pciDssReferences;
    }

    public void setPciDssReferences(List<String> pciDssReferences) {
        this.pciDssReferences = pciDssReferences;
    }

    public void setOwaspMobileReferences(List<String> owaspMobileReferences) {
        this.owaspMobileReferences = owaspMobileReferences;
    }

    /**
     * Bug id: the constructor argument or the element's id attribute, returned by getBugId.
     */
    private String classChin;
    /**
     * Filled from the ClassChin category.
     */
    private String subClassChin;
    /**
     * Filled from the SubClassChin category.
     */
    private String detailClassChin;

    /**
     * Filled from the DetailClassChin category.
     */
    private String detailClassChinText;

    /**
     * Set to 1 by the String constructor and parsed from BugServerity otherwise; stays 0 when that
     * child is missing.
     */
    private float bugSeverity;
    private String language;
    private String description;

    /**
     * One list per reference standard, each filled only by the matching case in the Element
     * constructor.
     */
    private List<String> cweReferences = new ArrayList<String>();
    private List<String> owaspTop10References = new ArrayList<String>();
    private List<String> owaspMobileReferences = new ArrayList<String>();

    public List<String> getOwaspMobileReferences() {
        return owaspMobileReferences;
    }

    private List<String> cweSansTop25References = new ArrayList<String>();
    private List<String> certReferences = new ArrayList<String>();

    public List<String> getCertReferences() {
        return certReferences;
    }

    private List<String> isoIecReferences = new ArrayList<String>();
    // MISRA规则集
    private List<String> misraReferences = new ArrayList<String>();
    private List<String> gbCsharpReferences = new ArrayList<String>();
    private List<String> sjReferences = new ArrayList<String>();
    private List<String> pciDssReferences = new ArrayList<String>();

    private String type;

    public String getType() {
        return type;
    }

    /**
     * Only the id and severity are set; type, language, description, advice and the three category
     * strings stay null.
     */
    public BugInfo(String classChin) {
        this.classChin = classChin;
        this.bugSeverity = 1;
    }

    public BugInfo(Element dom) {
        // A DOM getAttribute returns an empty string, not null, when the attribute is absent.
        this.classChin = dom.getAttribute("id");
        this.language = dom.getAttribute("language");

        Element bugTypeElement = XmlUtils.getChild(dom, "Type");
        if (bugTypeElement != null) {
            this.type = XmlUtils.getText(bugTypeElement);
        }

        Element categories = XmlUtils.getChild(dom, "Categories");
        if (categories != null) {
            List<Element> categoryNodes = XmlUtils.getChildren(categories, "Category");
            // A repeated category type overwrites the earlier value, so the last one wins.
            for (Element categoryNode : categoryNodes) {
                String categoryValue = categoryNode.getAttribute("type");
                if (categoryValue.equals("ClassChin")) {
                    subClassChin = categoryNode.getTextContent();
                } else if (categoryValue.equals("SubClassChin")) {
                    detailClassChin = categoryNode.getTextContent();
                } else if (categoryValue.equals("DetailClassChin")) {
                    detailClassChinText = categoryNode.getTextContent();
                } else {
                    LoggerHolder.getLogger().error("错误的属性节点:" + categoryValue);
                }
            }
        }

        // Defaulting here keeps the three category getters non-null for objects built from XML.
        if (subClassChin == null) {
            subClassChin = "";
        }
        if (detailClassChin == null) {
            detailClassChin = "";
        }
        if (detailClassChinText == null) {
            detailClassChinText = "";
        }

        Element bugSeverityElement = XmlUtils.getChild(dom, "BugServerity");
        if (bugSeverityElement != null) {
            // Float.parseFloat throws NumberFormatException on non-numeric text, which aborts the
            // whole constructor.
            this.bugSeverity = Float.parseFloat(XmlUtils.getText(bugSeverityElement));
        }
        Element descriptionElement = XmlUtils.getChild(dom, "Description");
        if (descriptionElement != null) {
            this.description = XmlUtils.getText(descriptionElement);
        }
        Element adviceElement = XmlUtils.getChild(dom, "Advice");
        if (adviceElement != null) {
            this.advice = XmlUtils.getText(adviceElement);
        }

        Element referenceElement = XmlUtils.getChild(dom, "References");
        if (referenceElement != null) {
            List<Element> referencesDomList = XmlUtils.getChildren(referenceElement, "Reference");
            for (Element reference : referencesDomList) {
                // Upper-casing with Locale.ENGLISH makes matching case-insensitive and independent
                // of the default locale. For example, "Cwe" becomes "CWE" and lands in
                // cweReferences.
                String attribute = reference.getAttribute("type").toUpperCase(Locale.ENGLISH);

                String value = reference.getTextContent();
                // Blank values (empty or whitespace-only) are skipped, so no list receives a blank
                // entry from XML.
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                switch (attribute) {
                case "CWE":
                    cweReferences.add(value);
                    break;

                case "CWE/SANS TOP 25":
                    cweSansTop25References.add(value);
                    break;

                case "OWASP TOP 10":
                    owaspTop10References.add(value);
                    break;

                case "OWASP MOBILE TOP 10":
                    owaspMobileReferences.add(value);
                    break;

                case "CERT":
                    certReferences.add(value);
                    break;

                case "ISO/IEC TR 24772":
                    isoIecReferences.add(value);
                    break;
                case "MISRA":
                    misraReferences.add(value);
                    break;
                case "GB/T 34946-2017 CSHARP":
                    gbCsharpReferences.add(value);
                    break;
                case "SJ/T 11683-2017":
                    sjReferences.add(value);
                    break;
                case "PCI DSS":
                    pciDssReferences.add(value);
                    break;
                // Any other type is logged, and its value is dropped rather than stored anywhere.
                default:
                    LoggerHolder.getLogger().error("错误的引用类型:" + attribute);
                }
            }
        }
    }

    /**
     * Null when the element had no Advice child or was built with the String constructor.
     */
    private String advice;

    public String getAdvice() {
        return advice;
    }

    public String getDescription() {
        return description;
    }

    public String getBugId() {
        return classChin;
    }

    public float getBugSeverity() {
        return bugSeverity;
    }

    public String getLanguage() {
        return language;
    }

}
