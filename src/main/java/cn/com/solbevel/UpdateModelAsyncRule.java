/*
 * Rule whose collectMatches runs a fresh UpdateModelAsyncCollector over one function and returns
 * the calls it recorded.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class UpdateModelAsyncRule extends SecurityRule {
    /**
     * The optional group accepts both the Objects and the Entity.Core.Objects forms of the
     * EntityObject name.
     */
    static final Pattern entityPattern = Pattern.compile("System\\.Data\\.(Entity\\.Core\\.)?Objects\\.DataClasses\\.EntityObject");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fn) {
        UpdateModelAsyncCollector p = new UpdateModelAsyncCollector(this);
        fn.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "0DF7D9D6-C626-4313-B16B-ED1899C9D7DF";
    }
}
