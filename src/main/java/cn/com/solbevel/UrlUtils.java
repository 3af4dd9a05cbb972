/*
 * Removes the query string from a URL.
 */
package cn.com.solbevel;

import org.apache.commons.lang.StringUtils;

public class UrlUtils {

    /**
     * 
     * 去除url中的查询字符串.
     */
    public static String stripQuery(String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // Cuts at the first "?": "a/b?x=1?y" becomes "a/b". Null or blank input is returned
        // unchanged.
        int idx = url.indexOf("?");
        if (idx != -1) {
            url = url.substring(0, idx);
        }
        return url;
    }
}
