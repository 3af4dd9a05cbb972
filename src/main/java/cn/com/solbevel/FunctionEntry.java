/*
 * Wraps a static or global variable declaration so it can sit in a compilation unit's compiled
 * member list beside lazily loaded function references. get, resolve, peek and the declaration
 * getters all return the same wrapped object, and the node info, path, container and location are
 * derived from it.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;
import org.jetbrains.annotations.NotNull;

class FunctionEntry implements SerializableRef {
    private final VariableDeclaration function;

    /**
     * Tied to CompilationUnit's assertion status: the constructor checks run only when assertions
     * are enabled for that class.
     */
    private static final boolean assertionsOff = !CompilationUnit.class.desiredAssertionStatus();

    /**
     * When those checks run, a declaration that is not static or global, or that has no symbol
     * node, is rejected with AssertionError.
     */
    public FunctionEntry(VariableDeclaration function) {
        if (!assertionsOff && !function.isStaticOrGlobal()) {
            throw new AssertionError();
        }
        if (!assertionsOff && function.getSymbolNode() == null) {
            throw new AssertionError();
        }
        this.function = function;
    }

    @Override
    public Language getNodeInfo() {
        return function.getSymbolNode();
    }

    public VariableDeclaration getFunction() {
        return function;
    }

    public synchronized VariableDeclaration getFunctionDecl() {
        return function;
    }

    public synchronized VariableDeclaration getFunctionSymbol() {
        return function;
    }

    @Override
    public String getPath() {
        return IdentifiedSymbol.printNode(function);
    }

    @Override
    public CompilationUnit getContainer() {
        return function.getEnclosingModule();
    }

    @Override
    public SourceFileSet getUnit() {
        return getContainer().getSourceFileSet();
    }

    @Override
    public SourceLocation getMode() {
        return function.getSourceLocation();
    }

    /**
     * Orders entries by class name first, then by the wrapped declaration.
     */
    public int compareWith(@NotNull Ref<?> r) {
        if (this == r) return 0;
        int t1;
        if ((t1 = CompareUtils.compare(this.getClass().getName(), r.getClass().getName(), 1)) != 0)
            return t1;
        FunctionEntry other = (FunctionEntry) r;
        if ((t1 = CompareUtils.compare(function, other.function, 1)) != 0) return t1;
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((Ref<?>) o);
    }

    @Override
    public Object get() {
        return getFunction();
    }

    @Override
    public ProgramNode resolve() {
        return getFunctionDecl();
    }

    @Override
    public ProgramNode peek() {
        return getFunctionSymbol();
    }
}
