/*
 * ORs Checks.allSatisfy into the holder for each visited call, so one hit sticks.
 */
package cn.com.solbevel;

class NonReturnVisitor extends DefaultNodeVisitor<BoolHolder, Object> {
    @Override
    public Object visit(final FunctionCall fc, final BoolHolder h) {
        h.setValue(h.isSet() | Checks.allSatisfy(fc));
        return null;
    }
}
