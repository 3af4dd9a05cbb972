/*
 * Walks a function declaration and gathers calls whose resolved function is named get_Item or
 * set_Item, optionally limited to functions owned by a subtype of filterType. Visiting a
 * declaration resets the result list, so each top-level visit returns only that walk's calls.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class IndexerCollector extends DefaultNodeVisitor<Void, Collection<FunctionCall>> {
    List<FunctionCall> results;
    private final TypeMeta filterType;

    IndexerCollector(TypeMeta filterType) {
        this.filterType = filterType;
    }

    @Override
    public Collection<FunctionCall> visit(FunDecl tr, Void ignored) {
        this.results = new LinkedList<FunctionCall>();
        super.visit(tr, null);
        return results;
    }

    @Override
    public Collection<FunctionCall> visit(FunctionCall tr, Void ignored) {
        FunctionDescriptor funMeta = tr.resolveFunction();
        if (funMeta == null) {
            return results;
        }

        TypeMeta symbol = funMeta.getOwner();
        // A null filterType accepts every owner; with a filter set, a call whose owner is null is
        // rejected. Unresolved calls are never collected.
        boolean accepted = filterType == null;
        if (!accepted && symbol != null) {
            accepted = symbol.isSubtypeOf(filterType);
        }

        if (accepted) {
            String methodName = funMeta.getName();
            if (methodName.equals("get_Item") || methodName.equals("set_Item")) {
                results.add(tr);
            }
        }

        return results;
    }
}
