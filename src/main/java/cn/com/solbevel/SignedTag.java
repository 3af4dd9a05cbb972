/*
 * Pairs a Sign with a Tag, both fixed at construction, and prints them in signed form.
 */
package cn.com.solbevel;

/**
 * One entry of a SignedSet: a tag and whether it is added or removed.
 */
public class SignedTag {
	private final Sign sign;
	private final Tag tag;

	public SignedTag(Sign sign, Tag tag) {
		this.sign = sign;
		this.tag = tag;
	}

	public Sign getSign() {
		return sign;
	}

	public Tag getTag() {
		return tag;
	}

	/**
	 * "+name" or "-name".
	 */
	@Override
	public String toString() {
		// Any sign other than PLUS prints as "-", and the tag is appended through its own
		// toString.
		return (sign == Sign.PLUS ? "+" : "-") + tag;
	}
}
