/*
 * Reads a rule-set XML element into a name and a map from IssueCategory to an id. The name comes
 * from the Name child, and a blank name ends construction early. Each Map child needs a non-blank
 * type attribute that CodeLookup.lookup resolves and non-blank text. Any entry that fails a check
 * is logged and skipped, and the object is still built.
 */
package cn.com.solbevel;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class RuleSetConfig {
    private String name;
    /**
     * This stays null when the name is blank. An EnumMap iterates in IssueCategory declaration
     * order.
     */
    private Map<IssueCategory, String> maps;

    public String getName() {
        return this.name;
    }

    public Map<IssueCategory, String> getMaps() {
        return this.maps;
    }

    public RuleSetConfig(Element elem) {
        Element nameElement = XmlUtils.getChild(elem, "Name");
        if (nameElement != null) {
            this.name = XmlUtils.getText(nameElement);
        }
        if (StringUtils.isBlank(this.name)) {
            LoggerHolder.getLogger().error("存在名字为空的规则集合");
            // Returning here leaves maps null, so getMaps returns null for such a config.
            return;
        }
        this.maps = new EnumMap(IssueCategory.class);
        Element mapsElment = XmlUtils.getChild(elem, "Maps");
        if (mapsElment != null) {
            for (Element mapElement : XmlUtils.getChildren(mapsElment, "Map")) {
                String type = mapElement.getAttribute("type");
                // The text is checked with isBlank but stored untrimmed, so surrounding whitespace
                // stays in the id.
                String id = mapElement.getTextContent();
                if (StringUtils.isBlank(type)) {
                    LoggerHolder.getLogger().error("规则集合" + this.name + ":type属性为空");
                } else if (StringUtils.isBlank(id)) {
                    LoggerHolder.getLogger().error("规则集合" + this.name + ":id为空");
                } else {
                    IssueCategory category = CodeLookup.lookup(type);
                    if (category == null) {
                        LoggerHolder.getLogger().error("规则集合" + this.name + ":type属性错误");
                    } else {
                        // A repeated type overwrites the earlier one, so the last Map entry for a
                        // category wins.
                        this.maps.put(category, id);
                    }
                }
            }
        }
        // An empty map is only logged; the config keeps an empty, non-null map.
        if (this.maps.isEmpty()) {
            LoggerHolder.getLogger().error("规则集合" + this.name + ":对应的分类id为空");
        }
    }
}
