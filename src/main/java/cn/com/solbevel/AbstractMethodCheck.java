/*
 * Holds a built-in check read from an XML element: the MethodDefinition child becomes the scope,
 * which setScope can later replace, and the Check child becomes the extra check that getExtra
 * returns.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

abstract class AbstractMethodCheck extends TypedNode<MapDefinition> implements ContextAware {

    private ContextFilter methodDefinition;

    private Check check;

    AbstractMethodCheck(Element element, String suffix, MapDefinition kind) {
        // The kind's id with the suffix appended is passed to the superclass, so kind id "k" and
        // suffix "_in" give "k_in".
        super(kind.getId() + suffix, kind);
        methodDefinition = XmlUtils.parseMethodDefinition(XmlUtils.getChild(element, "MethodDefinition"));
        check = Check.parse(XmlUtils.getChild(element, "Check"), false);
    }

    @Override
    public ContextFilter getScope() {
        return methodDefinition;
    }

    @Override
    public boolean isBuiltIn() {
        return true;
    }

    @Override
    @Nullable
    public Check getExtra() {
        return check;
    }

    @Override
    public void setScope(ContextFilter scope) {
        this.methodDefinition = scope;
    }
}
