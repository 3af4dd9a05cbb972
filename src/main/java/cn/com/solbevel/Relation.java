package cn.com.solbevel;

/**
 * Identify a two-place relation symbol and two actual arguments
 *
 */
public class Relation {
	public Relation(RelOp op, RelationOperand lhs, RelationOperand rhs) {

		assert op != null;
		assert lhs != null;
		assert rhs != null;
		this.op = op;
		this.lhs = lhs;
		this.rhs = rhs;
	}

	/**
	 * return a Relation with the negated operator and the same arguments.
	 */
	public Relation inverse(){
		// The expression objects are shared with this relation, not copied.
		return new Relation(op.negate(), lhs, rhs);
	}

	/**
	 * return a Relation equivalent to this one but with arguments in
	 * reverse order.
	 */
	public Relation mirror(){
		// The operands are swapped and op.flip() is used. The expressions are shared, not
		// copied.
		return new Relation(op.flip(), rhs, lhs);
	}

	public String toString(){
		return lhs+" "+op +" " + rhs;
	}

	public final RelOp op;
	public final RelationOperand lhs;
	public final RelationOperand rhs;



}
