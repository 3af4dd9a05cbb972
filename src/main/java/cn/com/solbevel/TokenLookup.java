/*
 * Looks up a ProjectType by label through a map filled once from all enum values; unknown labels
 * give null.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class TokenLookup {
	private static Map<String, ProjectType> byName = new HashMap<>();

	static {
		for (ProjectType type : ProjectType.values())
			byName.put(type.getLabel(), type);
	}

	public static ProjectType fromName(String name) {
		return byName.get(name);
	}
}
