/*
 * Describes a program symbol through three required members, getSimpleName, getLanguage and
 * getKind, and derives every other name, owner and location from defaults. The chains end either
 * at getSimpleName or at null, so a type implementing only the required members answers every name
 * with its simple name and every owner, namespace and location with null. Overriding a member
 * mid-chain changes everything that calls it: overriding getFullName alone changes
 * getQualifiedName, toPath, getDisplayName and getSortKey. Comparable is raw, so compareTo takes
 * an Object.
 */
package cn.com.solbevel;

/**
 * A named symbol of the analysed program: a function, type, field, macro, annotation or label.
 * Implementers name some members differently; the defaults join those names, each one handing on
 * to the next until an implementer's own member answers.
 */
public interface Language extends Comparable {

    /**
     * End of every name chain; with no overrides, getName, getFullName and getAliasedName all
     * return this value.
     */
    String getSimpleName();

    Language2 getLanguage();

    Kind getKind();

    default String getName() {
        return getMemberName();
    }

    default String getMemberName() {
        return getSimpleName();
    }

    default String getRawName() {
        return getName();
    }

    /**
     * The qualified name, which for a local variable ends in its own name.
     */
    default String toPath() {
        return getQualifiedName();
    }

    default String getQualifiedName() {
        return getFullName();
    }

    default String getFullName() {
        return getSimpleName();
    }

    default String getDisplayName() {
        return getFullName();
    }

    default String getSourceName() {
        return getName();
    }

    default String getAltName() {
        return getAlternateName();
    }

    default String getAlternateName() {
        return getSimpleName();
    }

    default String getAliasedName() {
        return getAltName();
    }

    default String getSortKey() {
        return getQualifiedName();
    }

    /**
     * Null where the symbol carries no documentation, file name or locator.
     */
    default String getDocComment() {
        return null;
    }

    default String getFileName() {
        return null;
    }

    default Locator getLocator() {
        return null;
    }

    /**
     * Null for a symbol that has no type of its own.
     */
    default TypeRef getType() {
        return getReturnType();
    }

    default TypeRef getReturnType() {
        return null;
    }

    default TypeMeta getOuterType() {
        return getOwner();
    }

    default TypeMeta getOwnerType() {
        return getOwner();
    }

    default TypeMeta getOwner() {
        return getOrigin();
    }

    /**
     * Null for a symbol outside any type.
     */
    default TypeMeta getOrigin() {
        return null;
    }

    default ScopedName getScopedName() {
        return getNamespace();
    }

    default ScopedName getNamespace() {
        return null;
    }

    /**
     * getSourceFile, getLocation, locate and getNode each defer one step down until getEntity
     * answers.
     */
    default AbstractSourceLocation getSourceFile() {
        return getLocation();
    }

    default AbstractSourceLocation getLocation() {
        return locate();
    }

    default AbstractSourceLocation locate() {
        return getNode();
    }

    default AbstractSourceLocation getNode() {
        return getEntity();
    }

    /**
     * Null for a symbol with no place in the source.
     */
    default AbstractSourceLocation getEntity() {
        return null;
    }
}
