/*
 * Tests paths against comma-separated Ant-style patterns that use "/" as the separator. The value
 * matches when any exclude pattern or any include pattern matches it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

public class PathPatternFilter implements StringFilter {

	private AntPathMatcher matcher = new AntPathMatcher("/");
	private List<String> includes;
	private List<String> excludes;

	public PathPatternFilter(String includes, String excludes) {
		this.includes = splitPatterns(includes, false);
		this.excludes = splitPatterns(excludes, true);
	}

	private List<String> splitPatterns(String patterns, boolean addWildcardSuffix) {
		List<String> result = new ArrayList<String>();
		if (StringUtils.isBlank(patterns)) {
			return result;
		}
		String[] a = patterns.split(",");
		for (String value : a) {
			if (StringUtils.isBlank(value)) {
				continue;
			}
			value = value.trim();
			value = value.replace("\\", "/"); // windows path seperator
			while (value.startsWith("/")) {
				value = value.substring(1);
			}
			if (addWildcardSuffix) {
				value = value + "/**";
			}
			result.add(value);
		}
		return result;
	}

	@Override
	public boolean matches(String value, boolean patternMatch) {
		// A request with patternMatch set always yields false.
		if (patternMatch) {
			return false;
		}
		// Excludes are tried first; since a hit in either list returns true, the order only
		// decides which loop ends the search.
		for (String pattern : excludes) {
			if (matcher.match(pattern, value)) {
				return true;
			}
		}
		for (String pattern : includes) {
			if (matcher.match(pattern, value)) {
				return true;
			}
		}
		return false;
	}

}
