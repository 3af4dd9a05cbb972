/*
 * Detector that walks each analyzed function's declaration with a JmxRegistrationVisitor, which
 * reports types registered as MBeans under this detector's rule id.
 */
package cn.com.solbevel;

public class JmxBeanDetector extends Detector{

	public JmxBeanDetector() {
		ruleId = new SimpleNamedItem("D19CA0E2-2B04-4D5A-A186-02C6E3E5FB99");
	}

	@Override
	public void scanProgram(FunDecl decl, LabelRegistry registry) {
		decl.accept(new JmxRegistrationVisitor(this), registry);
	}
}
