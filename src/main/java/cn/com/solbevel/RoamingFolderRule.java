package cn.com.solbevel;

import java.util.List;

/**
 * Rule whose collectMatches runs a fresh RoamingFolderCollector over one function and returns the
 * get_RoamingFolder calls it recorded.
 */
public class RoamingFolderRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        RoamingFolderCollector visitor = new RoamingFolderCollector(this);
        fun.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return "0DF7D9E6-C626-4313-B16B-ED1899C9E6DF";
    }
}
