/*
 * Walks a node tree collecting the second argument value of matching ExecuteSql calls. Results
 * stay in the visitor for the rule to read after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ExecuteSqlVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final ExecuteSqlRule rule;

    public ExecuteSqlVisitor(ExecuteSqlRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectExecuteSql(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        String funName = fun1.getName();
        if (!ExecuteSqlRule.executeSqlPattern.matcher(funName).matches()) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!ExecuteSqlRule.implementsType(typeMeta, "Microsoft.EntityFrameworkCore.RelationalDatabaseFacadeExtensions")) {
            return;
        }
        List<ResolvedType> arguments = rule.getArgValues(functionCall);
        // The value is taken from index 1, so a call yielding fewer than two argument values is
        // skipped.
        if (arguments.size() < 2) {
            return;
        }
        ResolvedType argumentValue = arguments.get(1);
        if (argumentValue == null) {
            return;
        }
        // An argument whose type name is exactly System.FormattableString is left out; every other
        // name is recorded.
        if ("System.FormattableString".equals(ExecuteSqlRule.getTypeName(argumentValue.getResolvedType()))) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectExecuteSql(functionCall);
        // The call is checked before the inherited accept continues the traversal from it.
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
