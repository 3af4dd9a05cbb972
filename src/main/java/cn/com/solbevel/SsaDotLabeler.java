/*
 * Formats basic-block labels for DOT output of the SSA form. The header lists each block's
 * variable phis and then its field phis, one escaped line each, and variable and field names get
 * an "_<version>" suffix from their resolved SSA version.
 */
package cn.com.solbevel;

final class SsaDotLabeler extends NodeFormatter {

    @Override
    public String nodeHeader(BasicBlock bb) {
        StringBuilder header = new StringBuilder();

        if (bb.getPhiMap() != null) {
            for (PhiNode pi : bb.getPhis()) {
                header.append(DotWriter.escapeLabel(phiToString(pi)));
                // In Graphviz, "\l" ends a label line and left-justifies it.
                header.append("\\l");
            }
        }

        if (bb.getRegPhiMap() != null) {
            for (PhiNode pi : bb.getRegPhis()) {
                header.append(DotWriter.escapeLabel(phiToString(pi)));
                header.append("\\l");
            }
        }

        return header.toString();
    }

    @Override
    public String formatName(VarNode me) {
        SsaVariable si = SsaFlowUtil.resolveExprVersion(me);

        return super.formatName(me) + valueName(si);
    }

    @Override
    public String formatFieldAccess(FieldAccessExpr fa) {
        SsaVariable va = SsaFlowUtil.resolveInlinedVersion(fa);

        return super.formatFieldAccess(fa) + valueName(va);
    }

    /**
     * A missing version adds nothing, so an unversioned name prints as the base formatter gives
     * it; version 3 gives "_3".
     */
    private String valueName(SsaVariable val) {
        if (val == null) {
            return "";
        } else {
            return "_" + val.getVersion();
        }
    }

    /**
     * Builds "<result> = PHI(v1, v2, ...)" from the incoming versions; for example, incoming
     * versions 1 and 3 give "<result> = PHI(1, 3)".
     */
    public static String phiToString(PhiNode pi) {
        SsaVariable result = pi.getResult();
        StringBuilder buf = new StringBuilder();

        buf.append(result.toString());
        buf.append(" = PHI(");

        for (SsaVariable key : pi.getIncomingKeys()) {
            buf.append(key.getVersion());
            buf.append(", ");
        }

        // Lop off the trailing ", "
        buf.setLength(buf.length() - 2);
        buf.append(")");

        return buf.toString();
    }

}
