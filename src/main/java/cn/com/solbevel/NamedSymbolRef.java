/*
 * Refers to a variable by name within one compilation unit and scans the unit again each time it
 * is resolved.
 */
package cn.com.solbevel;

/**
 * Reference to a variable of a compilation unit by its name.
 */
final class NamedSymbolRef extends EngineResolvableRef {

    private final String name;

    private final CompilationUnit unit;

    NamedSymbolRef(String name, CompilationUnit unit) {
        this.name = name;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    /**
     * The unit's first child variable of that name, or null.
     */
    @Override
    public Object resolve(AnalysisEngine context) {
        // Only the unit's own children are searched, so a variable declared inside a function of
        // the unit is never returned.
        for (int i = 0; i < unit.getChildCount(); i++) {
            ProgramNode child = unit.getChild(i);
            if (child instanceof VariableDeclaration && name.equals(((VariableDeclaration) child).getName())) {
                return child;
            }
        }
        return null;
    }
}
