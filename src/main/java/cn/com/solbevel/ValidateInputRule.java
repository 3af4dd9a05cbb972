/*
 * Returns true as soon as a used type implementing System.Web.Mvc.ValidateInputAttribute has a
 * value entry holding a BooleanConstant false; otherwise it calls the base methodSignature and
 * returns false.
 */
package cn.com.solbevel;

public class ValidateInputRule extends SecurityRule {
    @Override
    public boolean methodSignature(FunctionDescriptor method) {
        for (Environment attribute : method.getUsedTypes()) {
            if (!implementsType(attribute.getType().getTypeMeta(), "System.Web.Mvc.ValidateInputAttribute"))
                continue;
            EnvironmentEntry entry = attribute.getEntry("value");
            // Only a BooleanConstant can be judged; non-boolean or computed values are skipped.
            if (!(entry.getValue() instanceof BooleanConstant))
                continue;
            if (!((BooleanConstant) entry.getValue()).getValue())
                return true;
        }
        super.methodSignature(method);
        return false;
    }

    @Override
    public String getId() {
        return "F2627DC1-269D-4B1C-A52B-A499D2185684";
    }
}
