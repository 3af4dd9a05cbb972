/*
 * Wraps a long as a relation operand printed as its decimal value; instances come only from
 * valueOf, which returns shared objects for small values.
 */
package cn.com.solbevel;

/**
 * An integer constant expression; the values -1, 0, 1 and 2
 * are shared instances.
 */
public class LongValue extends RelationOperand {
	private LongValue(long value){
		this.value=value;
	}

	public static LongValue valueOf(long i){
		if(-1== i) return NEG_ONE ;
		if(0==i) return ZERO;
		if(1==i) return ONE;
		if(2==i) return TWO;

		// Any other value, even a repeat, gets a fresh object, so == matches only for -1 to 2.
		return new LongValue(i);

	}

	public  String toString(){
		return ""+ value;
	}

	public static final LongValue NEG_ONE= new LongValue(-1);
	public static final LongValue ZERO = new LongValue(0);
	public static final LongValue ONE =new LongValue(1);
	public static final LongValue TWO =new LongValue(2);

	public final long value;
}
