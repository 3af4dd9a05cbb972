package cn.com.solbevel;

/**
 * 污染节点参数类型匹配。
 * 
 */
public class ParamTypeMatcher {
    /**
     * 参数类型匹配。
     */
    private StringMatcher matcher;

    /**
     * 参数类型字符串。
     */
    private String typeString;

    /**
     * 所属规则。
     */
    final SinkRule owner;

    /**
     * 构造函数。
     * 
     * @param owner
     *            所属规则。
     * @param matcher
     *            参数类型匹配。
     */
    public ParamTypeMatcher(SinkRule owner, StringMatcher matcher) {
        // Sets only the matcher, so the type string stays null.
        this.owner = owner;
        this.matcher = matcher;
    }

    /**
     * 构造函数。
     * 
     * @param owner
     *            所属规则。
     * @param typeString
     *            参数类型字符串。
     */
    public ParamTypeMatcher(SinkRule owner, String typeString) {
        // Sets only the type string, so matching then needs an exactly equal name.
        this.owner = owner;
        this.typeString = typeString;
    }

    /**
     * 获取参数类型匹配对象。
     * 
     * @return 参数类型匹配对象。
     */
    public StringMatcher getMatcher() {
        return matcher;
    }

    /**
     * 获取参数类型字符串。
     * 
     * @return 参数类型字符串。
     */
    public String getTypeString() {
        return typeString;
    }

    @Override
    public String toString() {
        return "ParamType [typeStringMatcher=" + matcher + ", typeString="
                + typeString + "]";
    }

    /**
     * 判断某个类型是否匹配。
     * 
     * @param type
     *            类型。
     * @return 是否匹配。
     */
    public boolean matchesType(TypeRef type) {
        // The matcher wins if it is set. With neither set, no type matches. A null type throws.
        String typeName = type.getDisplayName();
        if (matcher != null)
            return matcher.matches(typeName);
        else if (typeString != null)
            return typeString.equals(typeName);
        else
            return false;
    }
}
