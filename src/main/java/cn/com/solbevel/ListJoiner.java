/*
 * Joins the string form of each list element with the separator placed only between neighbours, so
 * [a, b, c] with "," gives "a,b,c" and an empty list gives "".
 */
package cn.com.solbevel;

import java.util.List;

@SuppressWarnings({
	"rawtypes", "unchecked"
})
public abstract class ListJoiner {

	/**
	 * 将集合中的值用输入的字符连接起来并输出字符串
	 * @param list
	 * @param spilt
	 * @return 生成的目标字符串
	 */
	static String join(List<?> list, String spilt) {
		StringBuilder sb = new StringBuilder();

		boolean first = true;

		for (Object o : list) {
			if (!first) {
				sb.append(spilt);
			}
			first = false;
			sb.append(o);

		}
		return sb.toString();
	}
}
