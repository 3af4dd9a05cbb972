package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.MatchResult;

import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Represents a single segment in a path. Examples are field access segments (structures),
 * array indexing segments (of arrays or maps), offset and size segments.
 */
public abstract class PathSegment implements Ordered<PathSegment> {
	/** A special path segment that represents an offset expression. */
	public static final NameSegment OFFSET = new NameSegment(SegmentKind.OFFSET.name);
	/** A special path segment that represents a size expression. */
	public static final NameSegment SIZE = new NameSegment(SegmentKind.SIZE.name);
	public static final NameSegment ISNULL = new NameSegment(SegmentKind.ISNULL.name);
	public static final NameSegment STRLEN = new NameSegment(SegmentKind.STRLEN.name);
	/**
	 * segmentsFor(VALUE) returns EMPTY rather than this constant, and toTypeEnum and typeOf do not
	 * map it.
	 */
	public static final NameSegment VALUE_TYPE = new NameSegment(SegmentKind.VALUE.name);
	public static final WildcardSegment WILDCARD = new WildcardSegment();
	public static final AmpersandOperator ROOT = new AmpersandOperator();

	/**
	 * Shared zero-length path returned by truncate and segmentsFor. It can be shared because a
	 * zero-length array has no elements to change.
	 */
	public static final PathSegment[] EMPTY = new PathSegment[0];

	/**
	 * Creates a human-readable version of this segment (for user display purposes).
	 * @return A human-readable representation of this segment.
	 */
	public abstract String toDisplay();

	/**
	 * Creates a path-string version of this segment.
	 * @return A path-string representation of this segment.
	 */
	public abstract String toPath();

	/** Orders this segment against another, as SymbolKey's order of relations. */
	public abstract int compareToSegment(PathSegment other);

	/**
	 * Resolves and returns the type referenced by this path segment, given a base type.
	 * @param base The base type on which this segment should be resolved.
	 * @return The resolved referenced type.
	 */
	public abstract TypeRef resolve(TypeRef base);

	/**
	 * Compares this object with another object.
	 * @param other The object to compare to.
	 * @return A match result telling whether both segments are of the same class.
	 */
	public MatchResult testEquals(PathSegment other) {
		// The base check compares only the runtime class. NameSegment and NodeSegment override it
		// to also compare their name or field.
		return MatchResult.of(getClass().equals(other.getClass()));
	}

	/**
	 * Appends a path to a string.
	 * @param start The string to appned to.
	 * @param path The path to append.
	 * @return The concatenated string.
	 */
	public static String appendPath(String start, PathSegment[] path){
		// Uses the display form of each segment. For example, start "x" with the path [SIZE] gives
		// "x.size", and an empty path returns start unchanged.
		StringBuilder sb = new StringBuilder(start);
		for (PathSegment segment: path) {
			sb.append(".").append(segment.toDisplay());
		}
		return sb.toString();
	}

	/**
	 * Same as appendPath but uses toPath, so index keys always appear as source text and name keys
	 * have no '#'.
	 */
	public static String appendFullPath(String start, PathSegment[] path){
		StringBuilder sb = new StringBuilder(start);
		for (PathSegment segment: path) {
			sb.append(".").append(segment.toPath());
		}
		return sb.toString();
	}

	/**
	 * Returns the segment of a path for a specific segment type.
	 * @param kind A segment type whose segment should be returned.
	 * @return The segment that represents the relevant path, or null if there is none.
	 */
	public static PathSegment[] segmentsFor(SegmentKind kind) {
		// "value" maps to the empty path, meaning the value itself. "unbounded" and unknown names
		// return null, so callers must tell null apart from EMPTY.
		if (kind.name.equals("size")) {
			return new PathSegment[] { SIZE };
		} else if (kind.name.equals("strlen")) {
			return new PathSegment[] { STRLEN };
		} else if (kind.name.equals("offset")) {
			return new PathSegment[] { OFFSET };
		} else if (kind.name.equals("isnull")) {
			return new PathSegment[] { ISNULL };
		} else if (kind.name.equals("value")) {
			return EMPTY;
		} else if (kind.name.equals("unbounded")) {
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns the segment type matching the name of that segment.
	 * @param segment Segment whose type will be returned.
	 */
	public static SegmentKind typeOf(NameSegment segment) {
		// Reverse of segmentsFor for the four named kinds. Any other name fails the assertion when
		// assertions are on, and returns null otherwise.
		if (segment.name.equals("size")) {
			return SegmentKind.SIZE;
		} else if (segment.name.equals("strlen")) {
			return SegmentKind.STRLEN;
		} else if (segment.name.equals("offset")) {
			return SegmentKind.OFFSET;
		} else if (segment.name.equals("isnull")) {
			return SegmentKind.ISNULL;
		} else {
			assert false;
			return null;
		}
	}

	/**
	 * Appends two paths.
	 * @param path1 The first path.
	 * @param path2 The second path.
	 * @return An array that represents the concatenated paths.
	 */
	public static PathSegment[] concat(PathSegment[] path1, PathSegment[] path2) {
		// Always allocates a new array with path1 first. For example, lengths 2 and 3 give 5.
		PathSegment[] result = new PathSegment[path1.length + path2.length];
		int index = 0;
		for (PathSegment segment: path1) {
			result[index ++] = segment;
		}
		for (PathSegment segment: path2) {
			result[index ++] = segment;
		}
		return result;
	}

	/**
	 * Checks if a path ends with a "name" (non-index) segment.
	 *
	 * @param path The path to check.
	 * @return true if the path ends with a name (non-index) segment, and false otherwise.
	 */
	public static boolean endsWithNameSegment(PathSegment[] path) {
		assert path != null;
		int length = path.length;
		// An empty path never ends with a name segment.
		return length != 0 && (path[length - 1] instanceof NameSegment);
	}

	/**
	 * Checks if a path ends with a specific segment.
	 *
	 * @param path The path to check.
	 * @param segment The segment to look for.
	 * @return true if the path ends with the segment, and false otherwise.
	 */
	public static boolean endsWith(PathSegment[]  path, PathSegment segment) {
		assert path != null && segment != null;
		int length = path.length;
		return length != 0 && path[length - 1].equals(segment);
	}

	/**
	 * Removes the last segment(s) from a path.
	 *
	 * @param path The path to remove from.
	 * @param n The number of segments to remove.
	 * @return The shortened (truncated) path.
	 */
	public static PathSegment[] truncate(PathSegment[] path, int n) {
		// n must be between 0 and path.length. Removing every segment returns the shared EMPTY,
		// while n == 0 returns a fresh copy. For example, length 4 with n = 1 keeps the first 3.
		assert path.length >= n;

		int length = path.length - n;
		if (length == 0) return EMPTY;

		PathSegment[] result = new PathSegment[length];
		System.arraycopy(path, 0, result, 0, length);
		return result;
	}

	/**
	 * Checks if two paths are identical.
	 *
	 * @param path1 The first path.
	 * @param path2 The second path.
	 * @return true if the paths are identical, and false otherwise.
	 */
	public static boolean isSamePath(PathSegment[] path1, PathSegment[] path2) {
		// Compares element by element with equals, so order matters.
		if (path1.length != path2.length) return false;

		int index = 0;
		for (PathSegment part: path1) {
			if (!part.equals(path2[index ++])) return false;
		}

		return true;
	}

	/**
	 * Checks if a path doesn't contain any segments.
	 *
	 * @param path The path to check.
	 * @return true if the path has no segments, and false otherwise.
	 */
	public static boolean isEmptyPath(PathSegment[] path) {
		return path.length == 0;
	}

	/**
	 * Checks if a path ends with a specific sequence of segments.
	 *
	 * @param path The path to check.
	 * @param endPath The segments to look for.
	 * @return true if the path ends with the sequence, and false otherwise.
	 */
	public static boolean endsWithPath(PathSegment[] path, PathSegment[] endPath) {
		assert path != null && endPath != null;

		int length1 = path.length;
		int length2 = endPath.length;
		if (length1 < length2) return false;

		// Walks both arrays from the end; i = 1 compares the two last elements. An empty endPath
		// always matches.
		for (int i = 1; i <= length2; i++) {
			if (!path[length1 - i].equals(endPath[length2 - i])) return false;
		}

		return true;
	}

	/**
	 * Resolves and returns the type referenced by a path. A trailing name segment is ignored.
	 *
	 * @param type The base type.
	 * @param path The path to resolve.
	 * @return The resolved referenced type.
	 */
	public static TypeRef resolvePath(TypeRef type, PathSegment[] path) {
		// An empty path yields the base type unchanged. A trailing NameSegment is dropped because
		// its resolve always returns null.
		if (path.length <= 0) return type;

		PathSegment[] subPath;
		if (path[path.length - 1] instanceof NameSegment) {
			subPath = new PathSegment[path.length - 1];
			System.arraycopy(path, 0, subPath, 0, subPath.length);
		} else {
			subPath = path;
		}

		return resolveSteps(type, subPath);
	}

	/**
	 * Resolves and returns the type referenced by a path, segment by segment.
	 *
	 * @param type The base type.
	 * @param path The path to resolve.
	 * @return The resolved referenced type, or null if a step could not be resolved.
	 */
	public static TypeRef resolveSteps(TypeRef type, PathSegment[] path) {
		TypeRef result = type;
		for (PathSegment step: path) {
			// The null test comes before each step, so one failed step stops the walk. A null type
			// with an empty path is returned as given.
			if (result == null) return null;
			result = step.resolve(result);
		}
		return result;
	}

	/**
	 * Resolves and returns the field referenced by a path whose last segment is a node segment.
	 *
	 * @param type The base type.
	 * @param path The path to resolve.
	 * @return The referenced field, or null if the path doesn't end with a node segment
	 *         or the field could not be resolved.
	 */
	public static FieldMeta resolveNode(TypeRef type, PathSegment[] path) {
		// After the copy loop i equals path.length - 1, so path[i] is the last segment. Any
		// exception thrown while resolving or looking up the field yields null.
		if (path.length > 0) {
			PathSegment[] subPath = new PathSegment[path.length - 1];
			int i = 0;
			for (; i < subPath.length; i++) {
				subPath[i] = path[i];
			}

			if (path[i] instanceof NodeSegment) {
				NodeSegment segment = (NodeSegment) CompareUtils.cast(path[i]);
				try {
					TypeRef base = resolveSteps(type, subPath);
					if (base == null) return null;
					// The field is looked up by its display name in the resolved type, not by
					// FieldMeta identity.
					return base.getTypeMeta().findField(segment.toDisplay());
				} catch (Exception exception) {
					return null;
				}
			} else
				return null;
		} else return null;
	}

	/**
	 * Returns a copy of this path, except trailing indices (index segments) are skipped.
	 *
	 * @param path The path to copy with reduction.
	 * @return new copy without trailing index segments.
	 */
	public static PathSegment[] trimTrailingIndexes(PathSegment[] path) {
		// Only index segments at the end are removed; those earlier in the path stay. A new array
		// is always returned.
		LinkedList<PathSegment> list = new LinkedList<>();
		for (PathSegment segment: path) {
			list.addLast(segment);
		}

		while (!list.isEmpty() && (list.getLast() instanceof IndexSegment)) {
			list.removeLast();
		}

		PathSegment[] result = new PathSegment[list.size()];
		list.toArray(result);

		return result;
	}

	/**
	 * Returns <code>reducePath(type, path)</code>, except that a trailing name segment
	 * is kept as it is.
	 *
	 * @see PathSegment#reducePath(TypeRef, PathSegment[])
	 * @param type The type for which a path will be returned.
	 * @return "Cut" path.
	 */
	public static PathSegment[] cutPath(TypeRef type, PathSegment[] path) {
		// A trailing name segment is taken off before reducing and appended again afterwards.
		if (endsWithNameSegment(path)) {
			PathSegment[] pathBeforeName = new PathSegment[path.length - 1];
			System.arraycopy(path, 0, pathBeforeName, 0, pathBeforeName.length);
			return PathSegment.concat(reducePath(type, pathBeforeName), new PathSegment[] { path[path.length - 1] });
		} else {
			return reducePath(type, path);
		}
	}

	/**
	 * Shortens a path: when a node segment on an indirect type leads to the same
	 * symbol key as a later segment, the segments in between are dropped.
	 *
	 * @param type The type for which a path will be returned.
	 */
	private static PathSegment[] reducePath(TypeRef type, PathSegment[] path) {
		// Each step resolves from the previous unwrapped type. The type is paired with the segment
		// as a SymbolKey, and the path is then scanned backwards. When an indirect node key was
		// already seen at a later index j, the entries between the two are removed. The current
		// index is not added, and the entry at j is kept.
		assert path != null : "path is null";

		TreeMap<SymbolKey, Integer> map = new TreeMap<>();
		// Keys are segment indices, so the surviving segments can be read back in their original
		// order.
		TreeMap<Integer, PathSegment> result = new TreeMap<>((left, right) -> left.compareTo(right));
		SymbolKey[] symbols = new SymbolKey[path.length];
		PathSegment[] reduced = path;

		// Paths of zero or one segment cannot be shortened.
		if (path.length < 2) return path;

		// Any exception during resolution or reduction returns the input path unchanged.
		try {
			if (type != null) {
				TypeRef last = ExpressionNames.unwrapType(type);
				int index = 0;
				for (PathSegment step: path) {
					last = ExpressionNames.unwrapType(step.resolve(last));
					SymbolKey key = new SymbolKey(last, step);
					symbols[index++] = key;
				}

				// a trailing name segment is never cut
				int trailingNameKeySegments = 1;
				if (endsWithNameSegment(path)) {
					trailingNameKeySegments = 2;
				}

				if (path.length > trailingNameKeySegments) {
					for (int i0 = path.length - trailingNameKeySegments; i0 >= 0; i0--) {
						SymbolKey key0 = symbols[i0];
						if (SymbolKey.isIndirect(key0.symbol) && key0.relation instanceof NodeSegment && map.containsKey(key0)) {
							int i1 = map.get(key0)-1;
							for (; i1 > i0; i1--) {
								//remove all not neccessary indices
								result.remove(i1);
							}
						} else {
							map.put(key0, i0);
							result.put(i0, key0.relation);
						}
					}

					// The result is rebuilt only when at least one entry was dropped and some
					// remain. Otherwise the input array itself is returned.
					if( !(path.length > result.size() && !result.isEmpty())) {
						//no change
						reduced = path;
					} else {
						PathSegment[] resultArray = new PathSegment[result.size()];
						// Drains the map in ascending index order. For example, survivors at
						// indices {0, 3} give [path[0], path[3]].
						int position = result.firstKey();
						int i = 0;
						while (true) {
							resultArray[i] = result.remove(position);
							if (result.isEmpty()) {
								break;
							} else {
								position = result.firstKey();
								i += 1;
							}
						}
						reduced = resultArray;
					}
				}
			}
		} catch(Exception exception) {
			//on error
			return path;
		}
		assert reduced.length <= 20 : "cut cannot reduce the length of \"" + appendPath("", path) + "\"";
		return reduced;
	}

	@Override
	public String toString() {
		// Same text as toDisplay.
		return toDisplay();
	}

	/**
	 * Exact equality first, then a structural comparison of canonical types. Fixed arrays need
	 * equal length and equivalent elements, class types need the same definition, and references,
	 * pointers and delegating types recurse on their targets. Mixed kinds are never equivalent.
	 */
	static boolean isEquivalent(TypeRef type1, TypeRef type2) {
		if (type1.equals(type2)) return true;

		TypeRef base1 = type1.getCanonical();
		TypeRef base2 = type2.getCanonical();

		if (base1 instanceof FixedArrayType && base2 instanceof FixedArrayType) {
			FixedArrayType array1 = (FixedArrayType) CompareUtils.cast(base1);
			FixedArrayType array2 = (FixedArrayType) CompareUtils.cast(base2);
			return array1.getNumElements() == array2.getNumElements() &&
					isEquivalent(array1.getElement(), array2.getElement());
		} else if (base1 instanceof PrimitiveParamType && base2 instanceof PrimitiveParamType) {
			return base1.equals(base2);
		} else if (base1 instanceof ClassType && base2 instanceof ClassType) {
			ClassType obj1 = (ClassType) CompareUtils.cast(base1);
			ClassType obj2 = (ClassType) CompareUtils.cast(base2);
			return obj1.getDefinition().equals(obj2.getDefinition());
		} else if (base1 instanceof ReferenceType && base2 instanceof ReferenceType) {
			ReferenceType ref1 = (ReferenceType) CompareUtils.cast(base1);
			ReferenceType ref2 = (ReferenceType) CompareUtils.cast(base2);
			return isEquivalent(ref1.getTarget(), ref2.getTarget());
		} else if (base1 instanceof FunctionType && base2 instanceof FunctionType) {
			return base1.equals(base2);
		} else if (base1 instanceof PointerTypeRef && base2 instanceof PointerTypeRef) {
			PointerTypeRef ptr1 = (PointerTypeRef) CompareUtils.cast(base1);
			PointerTypeRef ptr2 = (PointerTypeRef) CompareUtils.cast(base2);
			return isEquivalent(ptr1.getTarget(), ptr2.getTarget());
		} else if (base1 instanceof DelegatingType && base2 instanceof DelegatingType) {
			DelegatingType del1 = (DelegatingType) CompareUtils.cast(base1);
			DelegatingType del2 = (DelegatingType) CompareUtils.cast(base2);
			return isEquivalent(del1.getTarget(), del2.getTarget());
		} else {
			return false;
		}
	}
}
