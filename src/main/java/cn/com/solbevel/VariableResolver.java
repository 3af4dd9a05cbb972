/*
 * Walks a function with a stack of name-to-declaration maps, pushing one for the function and one
 * per block and popping each in a finally block. Declarations fill the top map. Each unbound
 * VarNode is looked up from the top map down, and only then in the resolver's own map of invented
 * declarations.
 */
package cn.com.solbevel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds each variable access of a function to its declaration: the innermost one of that name
 * among the function's parameters and the declarations met so far in its enclosing blocks. A name
 * declared nowhere gets a new declaration of unknown type, kept in getDeclaredVariables; with
 * insertDeclarations the resolver puts their declaration statements at the start of the function's
 * block itself. Each unresolved name is logged once, until clearUnresolvedNames.
 */
public class VariableResolver extends DefaultNodeVisitor<Void, Void> {

    /**
     * Static and concurrent, so the log-once rule spans every resolver and thread in the process;
     * a declaration is still invented for each resolver that meets the name.
     */
    private static final Set<String> unresolvedNames = ConcurrentHashMap.newKeySet();

    private final CompilationUnit unit;
    private final boolean insertDeclarations;
    private final Deque<Map<String, VariableDeclaration>> scopes = new ArrayDeque<>();
    /**
     * Insertion-ordered, so inserted declarations follow the order in which names were first found
     * undeclared.
     */
    private final Map<String, VariableDeclaration> declaredVariables = new LinkedHashMap<>();

    public VariableResolver(CompilationUnit unit, boolean insertDeclarations) {
        this.unit = unit;
        this.insertDeclarations = insertDeclarations;
    }

    public static void clearUnresolvedNames() {
        unresolvedNames.clear();
    }

    public Map<String, VariableDeclaration> getDeclaredVariables() {
        return this.declaredVariables;
    }

    @Override
    public Void visit(FunDecl node, Void p) {
        this.scopes.push(new HashMap<>());
        try {
            super.visit(node, p);
        } finally {
            this.scopes.pop();
        }
        // Runs after the function's scope is popped. Each new Binding2 goes to the next index, so
        // the first undeclared name ends up at position 0.
        if (this.insertDeclarations) {
            int index = 0;
            for (VariableDeclaration variable : this.declaredVariables.values()) {
                node.getReturnType().insertChild(new Binding2(variable), index++);
            }
        }
        return null;
    }

    @Override
    public Void visit(Block block, Void p) {
        this.scopes.push(new HashMap<>());
        try {
            return super.visit(block, p);
        } finally {
            this.scopes.pop();
        }
    }

    @Override
    public Void visit(VariableDeclaration element, Void p) {
        // A declaration met outside any function or block is not recorded, so lookup never finds
        // it.
        if (!this.scopes.isEmpty()) {
            // A later declaration of the same name in one block replaces the earlier one, and a
            // use visited before its declaration does not see it.
            this.scopes.peek().put(element.getName(), element);
        }
        return super.visit(element, p);
    }

    @Override
    public Void visit(VarNode var, Void p) {
        // Accesses that are already bound are left as they are.
        if (!var.isResolved()) {
            var.setVarDecl(lookup(var));
        }
        return super.visit(var, p);
    }

    private VariableDeclaration lookup(VarNode var) {
        String name = var.getVarName();
        // ArrayDeque iterates from the last map pushed, so the innermost block wins: with x
        // declared in the function and again in an inner block, a use inside that block binds to
        // the inner declaration.
        for (Map<String, VariableDeclaration> scope : this.scopes) {
            VariableDeclaration decl = scope.get(name);
            if (decl != null) {
                return decl;
            }
        }
        VariableDeclaration decl = this.declaredVariables.get(name);
        if (decl == null) {
            if (unresolvedNames.add(name)) {
                ProjectLogger.fine("Undeclared variable " + name + " in " + this.unit);
            }
            SourceLocation location = var.getLocation();
            // The invented declaration takes the first access's location and an ANYTYPE scope in
            // the unit's language, and later uses of the name share it.
            decl = new VariableDeclaration(location, name, new CompositeNode(location, "ANYTYPE", this.unit.getLanguage()));
            this.declaredVariables.put(name, decl);
        }
        return decl;
    }
}
