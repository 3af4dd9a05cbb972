/*
 * Process-wide static switches for diagnostics. StateSet and SplitStateMerge read the merge and
 * state profiling flags, StateSet.isCompatibleWith reads trackStates, and
 * ControlFlowAnalyzer.beforeRun turns issue tracking off.
 */
package cn.com.solbevel;

public class DebugFlags {

	private static boolean verbose			 = true;
	private static boolean dumpEnabled		 = false;
	private static boolean profileMerges	 = false;
	private static boolean profileStates	 = false;

	/**
	 * final with no setter, so tagA and tagB are always null and strictMode is always false.
	 */
	private static final String tagA = null;
	private static final String tagB = null;
	private static final boolean strictMode = false;
	private static boolean trackStates = false;
	private static boolean trackIssues = false;

	public static boolean getVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean verbose) {
		DebugFlags.verbose = verbose;
	}

	public static boolean getDumpEnabled() {
		return dumpEnabled;
	}

	public static void setDumpEnabled(boolean dumpEnabled) {
		DebugFlags.dumpEnabled = dumpEnabled;
	}

	public static boolean getProfileMerges() {
		return profileMerges;
	}

	public static void setProfileMerges(boolean profileMerges) {
		DebugFlags.profileMerges = profileMerges;
	}

	public static boolean getProfileStates() {
		return profileStates;
	}

	public static void setProfileStates(boolean profileStates) {
		DebugFlags.profileStates = profileStates;
	}

	public static String getTagA() {
		return tagA;
	}

	public static String getTagB() {
		return tagB;
	}

	public static boolean getTrackStates() {
		return trackStates;
	}

	public static void setTrackStates(boolean trackStates) {
		DebugFlags.trackStates = trackStates;
	}

	public static boolean getTrackIssues() {
		return trackIssues;
	}

	public static void setTrackIssues(boolean trackIssues) {
		DebugFlags.trackIssues = trackIssues;
	}

	public static boolean getStrictMode() {
		return strictMode;
	}

}
