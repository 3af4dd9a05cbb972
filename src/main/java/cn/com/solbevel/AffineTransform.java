/*
 * Holds an immutable integer map f(x) = (multiplier*x + offset)/divisor, with a zero multiplier or
 * divisor rejected so that both apply and invert can divide; equals and hashCode use all three
 * fields, and format renders the map as text around a given subterm.
 */
package cn.com.solbevel;

/**
 * Represent an affine transform (onto integers).
 * f(arg) = (multiplier * arg + offset) / divisor.
 */
public final class AffineTransform
{
    public final int multiplier;
	public final int offset;
	public final int divisor;

	public AffineTransform(int mul, int off, int div)
	{
		if (div == 0)
			throw new RuntimeException("div == 0");
		if (mul == 0)
			throw new RuntimeException("mul == 0");
		this.multiplier = mul;
		this.offset = off;
		this.divisor = div;
	}

	public long apply(long arg)
	{
		// Computed in long, then truncated toward zero by Java division: with 3, 1, 2, arg 5 gives
		// (15+1)/2 = 8.
		long inner = (arg*this.multiplier + this.offset);
		return inner/this.divisor;
	}

	public long invert(long arg)
	{
		// Runs the steps backward with the same truncation: with 3, 1, 2, arg 8 gives (16-1)/3 =
		// 5.
		return (arg*this.divisor - this.offset)/this.multiplier;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof AffineTransform))
			return false;
		else {
			AffineTransform that = (AffineTransform) obj;
			return (this.multiplier == that.multiplier) && (this.offset == that.offset)
					&& (this.divisor == that.divisor);
		}
	}

	private static int rotateLeft(int val, int shiftby)
	{
		return (val << shiftby) | (val >>> (32 - shiftby));
	}

	public int hashCode()
	{
		return (rotateLeft(this.multiplier, 3) + 7)
				^ (rotateLeft(this.offset, 4) + 31)
				^ (rotateLeft(this.divisor, 6) + 101);
	}

	public String format(String subterm)
	{
		String answer = subterm;
		boolean offset = false;
		if (this.multiplier != 1)
			answer = this.multiplier + "*" + answer;
		if (this.offset != 0) {
			answer += " + " + this.offset;
			offset = true;
		}
		if (this.divisor != 1) {
			// Parentheses appear only when an offset was appended, so 2, 3, 4 around "x" gives
			// "(2*x + 3) / 4", while 2, 0, 4 gives "2*x / 4".
			if (offset)
				answer = "(" + answer + ")";
			answer += " / " + this.divisor;
		}
		return answer;
	}
}
