/*
 * Reports filter-mapping children of the given element in two cases: when their filter-name
 * matches no filter child, or when every filter of that name sits on a later line. Both lists are
 * grouped into maps by filter-name text. Each mapping group is then checked against the filter
 * group of the same name. Each finding is reported at the mapping's line, with its tag name as
 * both detail and message.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 检查每个filter-mapping是否有对应的filter定义，且该filter定义在filter-mapping之前
 */
public class FilterMappingChecker implements ElementParser{

    @Override
    public String tagName() {
        return "74DA21F1-9078-44BC-BF9A-F2D1E456D210";
    }

    @Override
    public void parse(XPathQuery xpathQuery, Element element, ConfigRule rule) {
        // With no mappings there is nothing to check, so filters are not even collected.
        List<Element> filterMappings = XmlUtils.getChildren(element, "filter-mapping");
        if(filterMappings.isEmpty()) {
            return;
        }
        Map<String, List<Element>> filterMappingMap = new HashMap<>();
        for(Element m : filterMappings) {
            String filterName = XmlUtils.getChildText(m, "filter-name");
            List<Element> ml = filterMappingMap.get(filterName);
            if(ml == null) {
                ml = new ArrayList<>();
                filterMappingMap.put(filterName, ml);
            }
            ml.add(m);
        }

        List<Element> filters = XmlUtils.getChildren(element, "filter");
        Map<String, List<Element>> filterMap = new HashMap<>();
        for(Element f : filters) {
            String name = XmlUtils.getChildText(f, "filter-name");
            List<Element> fl = filterMap.get(name);
            if(fl == null) {
                fl = new ArrayList<>();
                filterMap.put(name, fl);
            }
            fl.add(f);
        }

        // HashMap iteration means groups, and so reports, come out in no fixed order. Elements
        // whose line is -1 are never reported.
        for(Map.Entry<String, List<Element>> e : filterMappingMap.entrySet()) {
            String name = e.getKey();
            List<Element> fml = e.getValue();
            List<Element> fl = filterMap.get(name);
            if(fl == null) {
                for(Element em : fml) {
                    int line = xpathQuery.lineOf(em);
                    if(line != -1) {
                        Issue.reportIssueBasic(new int[] {line, 0, line, 0}, rule, xpathQuery.getContext(), em.getTagName(), em.getTagName());
                    }
                }
            } else {
                for(Element em : fml) {
                    int line = xpathQuery.lineOf(em);
                    if(line != -1) {
                        // 检查前面是否有filter
                        boolean fb = hasEarlierFilter(xpathQuery, em, fl);
                        if(!fb) {
                            Issue.reportIssueBasic(new int[] {line, 0, line, 0}, rule, xpathQuery.getContext(), em.getTagName(), em.getTagName());
                        }
                    }
                }
            }
        }
    }

    private boolean hasEarlierFilter(XPathQuery xpathQuery, Element element, List<Element> fml) {
        boolean flag = false;

        for (Element el : fml) {
            int line1 = xpathQuery.lineOf(el);
            if (line1 != -1 && line1 <= xpathQuery.lineOf(element)) {
                flag = true;
            }
        }

        return flag;
    }

}
