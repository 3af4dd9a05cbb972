package cn.com.solbevel;

/**
 * Utility methods for source code position.
 */
public final class LocationUtils {

    public static final int defaultDepth = 5;
    public static final int minLength = 4;
    public static final int baseLevel = 4;
    public static final int maxLevel = 5;
    public static final int flagBits = 32;
    public static final int smallLimit = 65536;
    public static final int mediumLimit = 65536;
    public static final int largeLimit = 65536;
    public static final int shortTimeout = 1000;

    public static final int longTimeout = 4000;
    public static final int tsDepthLimit = 30;
    public static final int minEncodedLength = 128;
    public static final int retryCount = 5;
    public static final int unitStep = 1;

    public static final int percentThreshold = 50;

    /**
     * extendedLimits passes baseLevel + unitStep, that is 5, and 4, where defaultLimits passes 4
     * and 3. Both pass true.
     */
    public static final AccessPathLimits defaultLimits = AccessPathLimits.create(baseLevel, 3, true);
    public static final AccessPathLimits extendedLimits = AccessPathLimits.create(baseLevel + unitStep, 4, true);

    /**
     * Returns null when the path has a cycle, or when a global location is left with an empty
     * path. Returns the same instance when truncation leaves the path equal, so a new object is
     * made only on change.
     */
    @Stateless
    public static ReceiverRef locateParameter(Language2 name, ReceiverRef location, AccessPathLimits limits, int maxLength) {
        ElementPath path = resolvePath(name, location.path, limits, maxLength);
        if (path == null) {
            return null;
        }
        if (location.kind == ReceiverKind.GLOBALS && path.size() == 0)
            return null;
        if (location.path.equals(path))
            return location;

        ReceiverRef left = new ReceiverRef(location.kind, path);
        // Checked only when assertions are enabled.
        assert isValidLocation(left) : "Bad ParameterLocation: " + left.toString();

        return left;
    }

    /**
     * Checks that a global location has at least one component under the global.
     */
    @Stateless
    private static boolean isValidLocation(ReceiverRef location) {

        if (location.kind == ReceiverKind.GLOBALS) {
            // A leading wildcard does not count as a component.
            int minLen = location.path.first() == ElementPath.WILDCARD ? 1 : 0;
            // Example: a global [*] fails and [*, f] passes; without a leading wildcard, one
            // component is enough.
            if (location.path.size() <= minLen)
                return false;
        }

        return true;
    }

    /**
     * Truncates Access Path to maximum depth, imposed with {@link AccessPathLimits maximum settings}.
     *
     * @param language - the source code language.
     * @param path - the item part to be truncated.
     * @param limits - the limitation to depth of traverse.
     * @param maxLength - maximum length of descriptor.
     * @return null, if path has a cycle.
     */
    @Stateless
    public static ElementPath resolvePath(Language2 language, ElementPath path, AccessPathLimits limits, int maxLength) {

        if (path.hasCycle()) {
            return null;
        }

        // Captured before trimming, because trimming may drop the trailing wildcard this records.
        boolean allElementsIndexed = path != ElementPath.EMPTY && path.last() == ElementPath.WILDCARD;
        // Example: maxFieldDepth 3 and maxLength 5 trim the path until its cost is at most 5.
        int depthLimit = Math.max(limits.maxFieldDepth, maxLength);
        while (path.cost() > depthLimit) {
            path = path.withoutLast();
        }

        path = ElementPath.truncateWildcards(path, limits.maxIndirectionLevel, limits.allowArrayIndices);

        if (!language.isWildcardSupported()) {
            // Keep a trailing wildcard only if the original path ended with one.
            if (!allElementsIndexed) {
                while (path != ElementPath.EMPTY && path.last() == ElementPath.WILDCARD) {
                    path = path.withoutLast();
                }
            } else if (path == ElementPath.EMPTY || path.last() != ElementPath.WILDCARD) {
                // Re-adds a wildcard that trimming removed, so a path that ended with one still
                // does.
                path = path.append(ElementPath.WILDCARD);
            }
        }

        return path;
    }

    /**
     * Function pointer edges must have a start index below 30, all other nodes an end index below
     * 128.
     */
    @Stateless
    public static boolean validateNode(ResolutionTarget node) {
        boolean res;
        if (node instanceof FunctionPointerEdge)
            res = node.getStartIndex() < tsDepthLimit;
        else
            res = node.getEndIndex() < minEncodedLength;

        if (!res) {
            Edge link = node.getLink();
            String name = link.getName();
            // Logs only when add reports the name as new, so each over-limit name is logged once.
            if (TaintModel.visitedNames.add(name)) {
                ProjectLogger.config(1457, new Object[]{name});
            }
        }

        return res;
    }
}
