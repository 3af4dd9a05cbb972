/*
 * Walks a program's nodes and collects the fields of type BinaryFormatter that are receivers of a
 * set_Binder call, for BinaryFormatterBinderRule to report. Sites accumulate in a list in visit
 * order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class BinderSetCollector extends DefaultNodeVisitor<Object, Object> {

    /**
     * Not deduplicated: a field that is the receiver of two calls appears twice and is reported
     * twice.
     */
    List<FieldMeta> binderSites = new ArrayList();

    final BinaryFormatterBinderRule outer;

    public BinderSetCollector(BinaryFormatterBinderRule outer) {
        this.outer = outer;
    }

    public List<FieldMeta> getBinderSites() {
        return binderSites;
    }

    @Override
    public Object visit(FunctionCall fc, Object data) {

        // Only calls named set_Binder go further; the receiver must be a field access whose
        // declared type name is exactly the BinaryFormatter class name.
        if (!"set_Binder".equals(fc.getReferencedName())) {
            return null;
        } else {
            ResolvedType t = BinaryFormatterBinderRule.getReceiverValue(fc);
            if (t != null && t instanceof FieldAccessExpr) {

                FieldMeta field = ((FieldAccessExpr)t).getField();
                String typeName = BinaryFormatterBinderRule.getTypeName(field.getType());
                if (!"System.Runtime.Serialization.Formatters.Binary.BinaryFormatter".equals(typeName)) {
                    return null;
                } else {
                    this.binderSites.add(field);
                    super.accept(fc, data);
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
