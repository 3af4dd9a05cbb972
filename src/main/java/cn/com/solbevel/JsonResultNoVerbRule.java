/*
 * Runs a JsonResultNoVerbVisitor over the function and returns what it finds.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class JsonResultNoVerbRule extends SecurityRule {

    /**
     * Matches AcceptVerbsAttribute and any Http…Attribute in System.Web.Mvc, such as
     * HttpPostAttribute. The visitor uses it to spot actions that have no verb attribute.
     */
    static final Pattern VERB_ATTRIBUTE_PATTERN = Pattern.compile("System\\.Web\\.Mvc\\.(AcceptVerbs|Http.*)Attribute");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        JsonResultNoVerbVisitor visitor = new JsonResultNoVerbVisitor(this);
        src.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return "D851243A-B14B-4A11-8FA3-CF888FAE696D";
    }

}
