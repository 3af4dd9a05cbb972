/*
 * Groups several ContextFilter conditions into one: matches asks each member in list order and
 * succeeds as soon as one of them matches, so an empty list never matches. compareWith and
 * compareTo order filters first by class name and only then by their member lists.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 组合条件，满足其中任一条件即匹配；组合条件个数为0时不匹配。
 * 
 *
 */
public class AndMatcher implements ContextFilter {

	private List<ContextFilter> matchers;

	/**
	 * 构造函数。
	 * 
	 * @param matchers
	 *            组合条件列表。
	 */
	public AndMatcher(List<ContextFilter> matchers) {
		this.matchers = Collections.unmodifiableList(matchers);
	}

	@Override
	public boolean matches(FunctionDescriptor function) {
		Iterator<ContextFilter> iterator = matchers.iterator();
		// Stops at the first matching member; the remaining members are not asked.
		while (iterator.hasNext())
			if (iterator.next().matches(function))
				return true;
		return false;
	}

	public int compareWith(@NotNull ContextFilter other) {
		if (this == other)
			return 0;
		int test;
		if ((test = CompareUtils.compare(getClass().getName(), other.getClass()
				.getName(), 1)) != 0)
			return test;

		// The cast holds because the class names compared equal just above.
		AndMatcher b = (AndMatcher) other;
		if ((test = CompareUtils.compareAll(matchers, b.matchers, 1, true)) != 0)
			return test;

		return 0;
	}

	/**
	 * 获取组合条件列表。
	 * 
	 * @return 条件列表。
	 */
	public List<ContextFilter> getMatchers() {
		return matchers;
	}

	
	public void setMatchers(List<ContextFilter> matchers) {
		this.matchers = matchers;
	}

	@Override
	public int compareTo(final Object obj) {
		return compareWith((ContextFilter) obj);
	}
}
