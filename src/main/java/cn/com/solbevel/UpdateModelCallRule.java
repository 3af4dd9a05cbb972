/*
 * Runs an UnrestrictedUpdateModelVisitor over the function and returns the calls it collects.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class UpdateModelCallRule extends SecurityRule {

    /**
     * Under a full match this accepts exactly UpdateModel and TryUpdateModel, and not
     * TryUpdateModelAsync.
     */
    static final Pattern UPDATE_MODEL_PATTERN = Pattern.compile("(Try)?UpdateModel");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        UnrestrictedUpdateModelVisitor visitor = new UnrestrictedUpdateModelVisitor(this);
        src.accept(visitor, null);
        return visitor.getCalls();
    }

    @Override
    public String getId() {
        return "2B312795-154E-427F-9E10-00ABD011A7B1";
    }

}
