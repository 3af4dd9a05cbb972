/*
 * Runs WeakHashGetterVisitor over a function declaration and returns the calls it flags.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class WeakHashGetterRule extends SecurityRule {
    /**
     * Full-name match on getter names: only get_MD5 and get_SHA1.
     */
    static final Pattern WEAK_GETTER_PATTERN = Pattern.compile("get_(MD5|SHA1)");

    @Override
    public String getId() {
        return "A42044EA-6F3A-4E62-9856-0ED5A19698DE";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        WeakHashGetterVisitor visitor = new WeakHashGetterVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
