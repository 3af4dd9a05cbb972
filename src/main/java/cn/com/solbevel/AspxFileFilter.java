package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

public class AspxFileFilter
        extends VulnFilter {
    @Override
    protected boolean matches(IdentifiedSymbol vuln) {
        // A finding is removed only when its file is an ".aspx" page and it
        // either has no real line (below 1) or matches that redirect rule. Findings without a
        // source file or file are kept.
        AbstractSourceLocation loc = vuln.getSourceFile();
        if (loc == null) {
            return false;
        }
        FilePath f = loc.getFile();
        if (f == null) {
            return false;
        }
        if (f.getLastComponent().endsWith(".aspx")) {
            if (loc.getLine() < 1) {
                return true;
            }
            if ("executed_code_after_the_redirect".equals(vuln.getDeclaration().getDescription())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return "ASPXFile";
    }
}
