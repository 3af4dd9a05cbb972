/*
 * Flags a field only when hasAnnotation reports the System.Web.Mvc.AllowHtmlAttribute name on it;
 * any other field yields false.
 */
package cn.com.solbevel;

public class AllowHtmlRule extends SecurityRule {
    @Override
    public boolean matchesNode(FieldMeta field) {
        if (hasAnnotation(field, "System.Web.Mvc.AllowHtmlAttribute"))
            return true;
        return false;
    }

    @Override
    public String getId() {
        return "C70A7697-0125-4A16-9133-1FA6546AF376";
    }
}
