/*
 * Records each field access whose name node resolves to a type name listed in the owner's
 * trustedSettings, provided the enclosing function's name is in that entry's set. Each node is
 * checked before traversal continues into it, and findings accumulate across the traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrustedSettingVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FieldAccessExpr> findings = new ArrayList<>();

    final TrustedSettingChecker owner;

    public TrustedSettingVisitor(TrustedSettingChecker owner) {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getFindings() {
        return findings;
    }

    private boolean isTrustedSetting(FieldAccessExpr dotExpr) {
        CompositeNode settingNameExpr = dotExpr.getNameNode();
        if (settingNameExpr == null)
            return false;
        
        // The name comes from the name node's formula via the checker's getTypeName; a null or
        // unlisted name skips the node.
        String name = TrustedSettingChecker.getTypeName(settingNameExpr.getFormula());
        if (name == null || !owner.trustedSettings.containsKey(name))
            return false;
        
        Set<String> usedIn = owner.trustedSettings.get(name);
        if (usedIn == null)
            return false;
        
        String methodName = dotExpr.getRoot().getName();
        if (methodName == null)
            return false;
        
        // Exact, case-sensitive comparison: a set {Save} matches a function named Save but not
        // save.
        for(String name2: usedIn)
        {
            if (methodName.equals(name2))
                return true;
        }
        
        return false;
    }

    @Override
    public Object visit(FieldAccessExpr dotExpr, Object unused) {
        if (isTrustedSetting(dotExpr))
            this.findings.add(dotExpr);
        super.accept((ProgramNode) dotExpr, unused);
        return null;
    }

}
