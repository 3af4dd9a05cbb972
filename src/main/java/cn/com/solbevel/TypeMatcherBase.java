package cn.com.solbevel;

import java.util.List;

/**
 * Subclasses return the VariableDeclaration items found in a function declaration.
 */
public abstract class TypeMatcherBase extends CodedRuleBase {
    public abstract List<VariableDeclaration> findTypes(FunDecl funDecl);
}
