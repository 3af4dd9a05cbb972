/*
 * Reports servlet children of the given element whose servlet-name no servlet-mapping child uses.
 * Servlets and mappings are each grouped by servlet-name text. Every servlet group except three
 * fixed names is then looked up among the mappings. Each element of an unmatched group with a
 * known line is reported, with its tag name as both detail and message. Unlike the filter check,
 * where the mapping appears does not matter.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 检查常见servlet中是否定义了servlet-mapping
 */
public class ServletMappingChecker implements ElementParser{

    @Override
    public String tagName() {
        return "3DF6C7FF-5C02-4942-8605-25EACE8D7BCD";
    }

    @Override
    public void parse(XPathQuery xpathQuery, Element element, ConfigRule rule) {
        List<Element> servlets = XmlUtils.getChildren(element, "servlet");
        if(servlets.isEmpty()) {
            return;
        }
        Map<String, List<Element>> sM = new HashMap<>();
        for(Element s : servlets) {
            String servletName = XmlUtils.getChildText(s, "servlet-name");
            List<Element> sl = sM.get(servletName);
            if(sl == null) {
                sl = new ArrayList<>();
                sM.put(servletName, sl);
            }
            sl.add(s);
        }

        List<Element> servletMappings = XmlUtils.getChildren(element, "servlet-mapping");
        Map<String, List<Element>> smM = new HashMap<>();
        for(Element m : servletMappings) {
            String name = XmlUtils.getChildText(m, "servlet-name");
            List<Element> ml = smM.get(name);
            if(ml == null) {
                ml = new ArrayList<>();
                smM.put(name, ml);
            }
            ml.add(m);
        }

        // Groups come out in HashMap order, so report order is not fixed. The three excluded names
        // are matched exactly.
        for(Map.Entry<String, List<Element>> e : sM.entrySet()) {
            String name = e.getKey();
            if("atg.nucleus.servlet.NucleusServlet".equals(name)
                    || "org.apache.tiles.web.startup.TilesServlet".equals(name)
                    || "atg.nucleus.servlet.SessionNameContextServlet".equals(name)) {
                continue;
            }
            List<Element> sl = e.getValue();
            List<Element> ml = smM.get(name);
            if(ml == null) {
                for(Element el : sl) {
                    int line = xpathQuery.lineOf(el);
                    if(line != -1) {
                        // The region covers column 0 of a single line: {line, 0, line, 0}.
                        Issue.reportIssueBasic(new int[] {line, 0, line, 0}, rule, xpathQuery.getContext(), el.getTagName(), el.getTagName());
                    }
                }
            }
        }
    }

}
