/*
 * For each class, checks its annotations against Spring's Component, Repository, Service and
 * Controller stereotypes and RestController. It reports "SpringBean" on the class for the first
 * such annotation that has no "value" entry, then stops. A matching annotation that has a value is
 * passed over, and annotations without a type are skipped.
 */
package cn.com.solbevel;

import java.util.Set;
import java.util.regex.Pattern;

public class SpringBeanDetector extends Detector{

	/**
	 * matches() needs the whole type name to match, so a longer name starting with one of these
	 * does not count.
	 */
	private static Pattern STEREOTYPE_PATTERN = Pattern.compile("org\\.springframework\\.stereotype\\.(Component|Repository|Service|Controller)");

	public SpringBeanDetector() {
		ruleId = new SimpleNamedItem("7F76EDD7-F3A7-4DC4-8AED-0154B79B0CF2");
	}

	@Override
	public void scanClass(TypeMeta typeName, LabelRegistry registry) {
		Set<? extends Environment> annotation = typeName.getAttributes();
		if (annotation == null) {
			return;
		}

		for (Environment ann : annotation) {
			TypeRef type = ann.getType();
			if (type == null) {
				continue;
			}
			String type_name = getTypeName(type);
			if (STEREOTYPE_PATTERN.matcher(type_name).matches() || "org.springframework.web.bind.annotation.RestController".equals(type_name)) {
				Object obj = ann.getEntry("value");
				if (obj == null) {
					report(ruleId, registry, typeName, "SpringBean");
					// Stops after the first report, so a class gets at most one label from this
					// rule.
					break;
				}
			}
		}
	}
}
