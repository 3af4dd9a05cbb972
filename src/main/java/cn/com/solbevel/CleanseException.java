package cn.com.solbevel;

/**
 * Unchecked exception that carries a node reference.
 */
class CleanseException extends RuntimeException {
	/**
	 * This carries the node reference only. No message is set.
	 */
	public final NodeRef reason;

	CleanseException(NodeRef interest) {
		this.reason = interest;
	}
}
