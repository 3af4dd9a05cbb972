/*
 * Combines several string filters so that a text matches when any one of them matches it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter
    implements StringFilter
{
    private List<StringFilter> matchers = new ArrayList<>();


    public void addMatcher(StringFilter filter) {
        matchers.add(filter);
    }


    @Override
    public boolean matches(String text, boolean hasCasePrefix) {
        for (StringFilter f : matchers) {
            if (f.matches(text, hasCasePrefix)) {
                return true;
            }
        }
        return false;
    }
}
