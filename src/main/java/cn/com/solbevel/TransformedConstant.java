/*
 * Pairs an int constant with an AffineTransform as a relation operand that prints as the
 * transform's format applied to the constant; equals and hashCode both compare the two fields,
 * with a null transform allowed there.
 */
package cn.com.solbevel;

/**
 * A constant expression which has been affinely transformed.
 *
 */
public class TransformedConstant extends RelationOperand {

	@Override
	public boolean equals(Object obj) {
		if (this==obj)
			return true; //'this' IS not null
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a TransformedConstant.
		if (this.getClass() != obj.getClass()) //null already handled above
			return false;
		TransformedConstant  y = (TransformedConstant) obj;
		if (transform == null){
			if (y.transform !=null)
				return false;
		} else if (!transform.equals(y.transform))
			return false;
		if (constant != y.constant)
			return false;
		return true;
	}

	public TransformedConstant(int constant, AffineTransform transform){
		this.constant =constant;
		this.transform=transform;
	}


	public boolean equivalent(TransformedConstant other) {
		return other instanceof TransformedConstant
			&& this.constant == other.constant
			&& this.transform.equals(other.transform);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result=1;
		// A null transform contributes 0, matching the null case that equals accepts.
		result = prime * result +((transform==null) ? 0 : transform.hashCode());
		result = prime * result + constant;
		return result;
	}

	public String toString(){
		return this.transform.format(""+constant);
	}

	public final int constant;
	public final AffineTransform transform;
}
