/*
 * Runs an AsyncUploadParamVisitor over one function declaration and returns its findings; the
 * shared taskTypePattern lets that visitor accept Task-typed return types.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class AsyncUploadActionChecker extends SecurityRule {

    /**
     * The dots are unescaped and the pattern ends in .*, so generic variants such as
     * System.Threading.Tasks.Task`1 also match.
     */
    static final Pattern taskTypePattern = Pattern.compile("System.Threading.Tasks.Task.*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        AsyncUploadParamVisitor pv = new AsyncUploadParamVisitor(this);
        ast.accept(pv, null);
        return pv.getFindings();
    }

    @Override
    public String getId() {
        return "0F318B66-D880-491A-A1C7-570309973734";
    }

}
