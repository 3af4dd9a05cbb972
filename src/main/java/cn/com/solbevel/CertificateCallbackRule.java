/*
 * For each function, runs a fresh CertificateCallbackVisitor and returns its findings, so calls
 * found in one function never carry over into the next.
 */
package cn.com.solbevel;

import java.util.List;

public class CertificateCallbackRule extends SecurityRule {
	public CertificateCallbackRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		CertificateCallbackVisitor visitor = new CertificateCallbackVisitor(this);
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "EAE7B017-4A51-46D6-9C8B-A3F82359250B";
	}
}
