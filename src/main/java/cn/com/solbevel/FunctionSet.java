/*
 * Represents a set of overloaded function types, each alternative a FunctionTypeModel kept in
 * array order. Substitution and rebasing return the set unchanged, while simplifiedCopy, which
 * also backs getElementType, builds a new set from each alternative's simplified copy. Conversion
 * to a type argument gathers each alternative's signature in order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FunctionSet extends TypeModel {
	public final FunctionTypeModel[] alternatives;

	public FunctionSet(FunctionTypeModel[] alternatives) {
		this.alternatives = alternatives;
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		return this;
	}

	public FunctionTypeModel[] getAlternatives() {
		return alternatives;
	}

	@Override
	public TypeArgument toArgument() {
		List<MethodSignature> sigList = new ArrayList<>();
		for (FunctionTypeModel a : alternatives) {
			sigList.add(a.toSignature());
		}
		return TypeArgument.ofMethods(sigList);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (FunctionTypeModel t : alternatives) {
			sb.append(t.toString());
		}
		return sb.toString();
	}

	/**
	 * Builds a parallel array so the original alternatives stay untouched, then hands the new
	 * array to ofAlternatives.
	 */
	public FunctionSet simplifiedCopy() {
		FunctionTypeModel[] newTypes = new FunctionTypeModel[alternatives.length];
		for (int i = 0; i < newTypes.length; i++) {
			newTypes[i] = alternatives[i].simplifiedCopy();
		}
		return ofAlternatives(newTypes);
	}

	@Override
	protected TypeModel rebase(TypeModel newRoot) {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		}
		return sameAs((FunctionSet) o);
	}

	/**
	 * Order matters here: the same alternatives in a different order compare unequal, though
	 * hashCode, which XORs each alternative's hash onto a fixed seed, gives both orders the same
	 * value.
	 */
	public boolean sameAs(FunctionSet f) {
		if (alternatives.length != f.alternatives.length)
			return false;
		int N = alternatives.length;
		for (int i = 0; i < N; i++)
			if (!Objects.equals(alternatives[i], f.alternatives[i]))
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = 0x8235283;
		for (FunctionTypeModel t : alternatives)
			h ^= t.hashCode();
		return h;
	}

	@Override
	public String toSourceString() {
		return toString();
	}

	@Override
	public TypeModel getElementType() {
		return simplifiedCopy();
	}
}
