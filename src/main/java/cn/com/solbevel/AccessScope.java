package cn.com.solbevel;

public final class AccessScope implements Persistable2 {

    private AccessScope(AccessPath2 access) {
        this.access = access;
    }

    /**
     * any uses the empty path; restricted appends WILDCARD and then ANY_INDEX.
     */
    public static final AccessScope any = new AccessScope(AccessPath2.EMPTY);

    public static final AccessScope restricted = new AccessScope(AccessPath2.append(AccessPath2.EMPTY, new PathElement[]{AccessPath2.WILDCARD, AccessPath2.ANY_INDEX}));

    public final AccessPath2 access;
}
