/*
 * An immutable chain of scope names ending at a language. forScope links a scope under a parent,
 * forLanguage makes the root with no scope, and toString renders the chain using the language's
 * separator.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * Where a symbol's name is looked up: a named scope of a language, inside an enclosing locator,
 * or the language's global scope when there is no scope.
 */
public final class Locator implements Serializable {

    private final String scope;
    private final Language2 language;
    private final Locator parent;

    private Locator(String scope, Language2 language, Locator parent) {
        this.scope = scope;
        this.language = language;
        this.parent = parent;
    }

    public static Locator forScope(String scope, Language2 language, Locator parent) {
        return new Locator(scope, language, parent);
    }

    public static Locator forLanguage(Language2 language) {
        return new Locator(null, language, null);
    }

    @Override
    public String toString() {
        // The separator comes from this locator's language, not from the parent's language.
        String prefix = parent != null ? parent + language.getSeparator() : "";
        // Traced for JAVA: the root prints "java", a scope a under it prints "java.a", and b under
        // that prints "java.a.b"; a locator without a scope prints only the lower-case language
        // name and drops any prefix.
        return scope != null ? prefix + scope : language.getName();
    }
}
