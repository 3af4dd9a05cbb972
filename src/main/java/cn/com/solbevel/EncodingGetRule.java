/*
 * Matches functions named exactly GetBytes or GetChars whose owner implements a type named
 * System.Text.Encoder, Encoding, Decoder or Decoding.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

public class EncodingGetRule extends SecurityRule {
	private static final Pattern getPattern = Pattern.compile("Get(Byte|Char)s");
	private static final Pattern encoderPattern = Pattern.compile("System\\.Text\\.(En|De)cod(er|ing)");

	public EncodingGetRule() {
	}

	@Override
	public boolean methodSignature(FunctionDescriptor function) {
		if (function == null) {
			return false;
		}
		// matches needs the whole name, so GetByteCount is rejected.
		if (!getPattern.matcher(function.getName()).matches()) {
			return false;
		}
		return this.implementsMatchingType(function.getOwner(), encoderPattern);
	}

	@Override
	public String getId() {
		return "6C152160-DB5E-4FB1-B252-77636DC21478";
	}
}
