/*
 * Immutable holder of one access path; the private constructor leaves two instances: any with the
 * empty path, restricted with a wildcard then an any-index element.
 */
package cn.com.solbevel;

public final class AccessScope implements Persistable2 {

    private AccessScope(ElementPath access) {
        this.access = access;
    }

    public static final AccessScope any = new AccessScope(ElementPath.EMPTY);

    public static final AccessScope restricted = new AccessScope(ElementPath.append(ElementPath.EMPTY, new PathElement[]{ElementPath.WILDCARD, ElementPath.ANY_INDEX}));

    public final ElementPath access;
}
