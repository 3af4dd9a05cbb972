package cn.com.solbevel;

import java.util.List;

/**
 * Subclasses return the Element2 items found in a function declaration.
 */
public abstract class TypeMatcherBase extends RuleBase2 {
    public abstract List<Element2> findTypes(FunDecl funDecl);
}
