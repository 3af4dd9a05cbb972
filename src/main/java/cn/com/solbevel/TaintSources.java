/*
 * Holds process-wide tag sets of taint sources. sources is filled once at class load with the
 * predefined names, while primarySources and the categories map start empty; the getters hand out
 * these shared, mutable instances.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaintSources {

	private static TagSet primarySources = new TagSet();

	public static TagSet getPrimarySources() {
		return primarySources;
	}

	private static TagSet sources = new TagSet();

	public static TagSet getSources() {
		return sources;
	}

	private static final Map<Tag, List<String>> categories = new HashMap<>();

	static {

		String[] predefinedSources = { "args", "registry", "environment", "web",
				"form", "network", "database", "xml", "json", "webservice",
				"property", "fileSystem", "stream", "constantfile",
				"serialized", "console", "channel", "stdin",

				"private" };

		// Each name becomes one Tag in sources; primarySources receives none of them.
		for (String source : predefinedSources) {
			sources.add(new Tag(source));
		}

	}

	public static Map<Tag, List<String>> getCategories() {
		return categories;
	}
}
