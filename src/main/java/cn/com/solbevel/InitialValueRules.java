package cn.com.solbevel;

/**
 * Rules for detecting the initial value assignments of arrays and maps.
 */
public class InitialValueRules {

	/**
	 * The same key marks a scanned function and any element assignment past the limit.
	 */
	static final SerialTagged<Boolean> visitedKey = new SerialTagged<Boolean>(Marker.BIG_ARRAY_INIT);

	public static void applyInitialValues(FunDecl method) {
		if (!isEligible(method)) {
			return;
		}

		// The visitor sets this flag after its walk, so each function is scanned at most once.
		Object flag = method.getSerializableAttribute(visitedKey);
		if (flag != null) {
			// Already visited.
			return;
		}

 		InitialValueVisitor initialValueVisitor = new InitialValueVisitor();
		method.accept(initialValueVisitor, null);
	}

	public static boolean hasInitialValue(Assignment assign) {
		// True only for assignments the visitor marked, that is, those beyond maxVisits in a run.
		Object flag = assign.getSerializableAttribute(visitedKey);
		if (flag != null) {
			return true;
		}
		return false;
	}

	/**
	* Tests whether this function's AST should be scanned for initial values.
	*/
	private static boolean isEligible(FunDecl method) {
		// A limit of zero or less turns scanning off for every function.
		return (maxVisits > 0L) && (method.getLanguage().isSimple() || method.getLanguage().isComposite());
	}

	static final long maxVisits;

	static {
		// The first 10 element assignments of a run stay unmarked; the 11th and later are marked.
		maxVisits = 10L;
	}
	
}
