/*
 * Reads a sink rule from its XML element. After the base rule is built, the optional Ins,
 * ParamType, Sink and MethodSignature children fill their fields, and readScope receives this rule
 * together with the element. Any part whose element is missing stays null, and each part can be
 * replaced later through its setter. The scope filter lives in the matcher field behind getScope
 * and setScope.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 污染节点规则。
 * 
 *
 */
public class SinkRule extends CallModeRule implements ContextAware {
    /**
     * 适用条件。
     */
    private ContextFilter matcher;

    /**
     * 插入参数。
     */
    private Argument insertion;

    /**
     * 污染参数。
     */
    private Argument sink;

    /**
     * 污染参数类型匹配。
     */
    private ParamTypeMatcher paramType;

    /**
     * 污染参数方法签名。
     */
    private String methodSignature;

    /**
     * 构造函数。
     * 
     * @param context
     *            规则定义。
     */
    public SinkRule(Element context) {
        super(context);

        Element insET = XmlUtils.getChild(context, "Ins");
        if (insET != null)
            insertion = Argument.parse(XmlUtils.getText(insET));

        XmlUtils.readScope(this, context);

        Element paramTypeET = XmlUtils.getChild(context, "ParamType");
        if (paramTypeET != null) {
            String typeString = XmlUtils.getText(paramTypeET);
            // Only a type attribute equal to "pattern" compiles the element's scan options into a
            // StringMatcher. A missing or different attribute keeps the raw text, which
            // ParamTypeMatcher.matchesType compares exactly, so java.lang.String matches only a
            // type whose display name is exactly that.
            if ("pattern".equals(paramTypeET.getAttribute("type"))) {
                PatternValueConstraint vc = new PatternValueConstraint();
                // In pattern mode the text read above is not passed on; the pattern comes from
                // readScanOptions.
                vc.setPattern(XmlUtils.readScanOptions(paramTypeET));
                StringMatcher typeStringMatcher = RulePatterns.compileSpec(vc);
                // The new ParamTypeMatcher keeps this rule as its owner.
                paramType = new ParamTypeMatcher(this,
                        typeStringMatcher);
            } else
                paramType = new ParamTypeMatcher(this, typeString);
        }

        Element sinkET = XmlUtils.getChild(context, "Sink");
        if (sinkET != null)
            sink = Argument.parse(XmlUtils.getText(sinkET));

        Element methodSigET = XmlUtils.getChild(context,
                "MethodSignature");
        // The signature is stored as plain text, without parsing.
        if (methodSigET != null)
            methodSignature = XmlUtils.getText(methodSigET);
    }

    @Override
    public ContextFilter getScope() {
        return matcher;
    }

    @Override
    public void setScope(ContextFilter matcher) {
        this.matcher = matcher;
    }

    /**
     * 插入值使用的参数。
     * 
     * @return 参数。
     */
    public Argument getInsertion() {
        return insertion;
    }

    /**
     * 设置插入值使用的参数。
     * 
     * @param insertion
     *            参数。
     */
    public void setInsertion(Argument insertion) {
        this.insertion = insertion;
    }

    /**
     * 获取污染参数类型匹配对象。
     * 
     * @return 类型匹配对象。
     */
    public ParamTypeMatcher getParamType() {
        return paramType;
    }

    /**
     * 设置污染参数类型匹配对象。
     * 
     * @param paramType
     *            类型匹配对象。
     */
    public void setParamType(ParamTypeMatcher paramType) {
        this.paramType = paramType;
    }

    /**
     * 获取污染参数。
     * 
     * @return 污染参数。
     */
    public Argument getSink() {
        return sink;
    }

    /**
     * 设置污染参数。
     * 
     * @param sink
     *            污染参数。
     * @see #sink
     */
    public void setSink(Argument sink) {
        this.sink = sink;
    }

    /**
     * 获取方法签名。
     * 
     * @return 方法签名。
     * @see #methodSignature
     */
    public String getMethodSignature() {
        return methodSignature;
    }

    /**
     * 设置方法签名。
     * 
     * @param methodSignature
     *            方法签名。
     */
    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
    }
}
