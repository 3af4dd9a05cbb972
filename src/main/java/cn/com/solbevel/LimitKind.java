package cn.com.solbevel;

public enum LimitKind {
	/**
	 * name becomes the suffix of the too-complex counter in NullPtrAnalyzer.
	 */
	TIME("time", 1345), //time limit exceeded
	MEMORY("space", 1344); //memory (space) limit exceeded
	public final String name;
	public final int code;
	
	LimitKind(String name, int code) {
		this.name = name;
		this.code = code;
	}
}
