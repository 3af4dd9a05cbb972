package cn.com.solbevel;

import java.util.List;

/**
 * Detects MVC actions that handle an uploaded file: public controller methods
 * returning an ActionResult that have a parameter whose type is System.Web.HttpPostedFileBase.
 */
public class UploadActionChecker extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        // A new visitor for each call, so results cover only the given function.
        UploadActionParamVisitor pv = new UploadActionParamVisitor(this);
        ast.accept(pv, null);
        return pv.getFindings();
    }

    @Override
    public String getId() {
        return "A6FE1099-5976-475D-96DB-013CA5AEA003";
    }
}
