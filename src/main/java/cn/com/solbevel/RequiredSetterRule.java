package cn.com.solbevel;

import java.util.List;

public class RequiredSetterRule extends SecurityRule {
	public RequiredSetterRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		// A fresh visitor per function keeps results from mixing across functions.
		RequiredSetterVisitor visitor = new RequiredSetterVisitor(this);
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "B08B9B9B-D06D-4F48-A14B-3D2FA86164F4";
	}
}
