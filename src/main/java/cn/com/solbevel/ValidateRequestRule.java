package cn.com.solbevel;

import java.util.List;

public class ValidateRequestRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fn) {
        // A new collector is made for each function, so results stay per function.
        ValidateRequestCollector p = new ValidateRequestCollector(this);
        fn.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "860F7FF1-1D32-4C35-99FB-9DC87CDA0BF6";
    }
}
