/*
 * A condition on a LabelSet that is true when the set holds one fixed label. It supports only the
 * boolean test and reports its label to collectLabels.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.MatchResult;

public class LabelCheck extends Condition<LabelSet>{
	
	private String label;
	
	public LabelCheck(String label) {
		// Carries no tags, so ordering against another LabelCheck falls through to the label
		// string.
		super(TagSet.EMPTY);
		this.label = label;
	}
	
	@Override
	public boolean matches(LabelSet labels) {
		return labels.hasLabel(this.label);
	}
	
	@Override
	public MatchResult evaluate(LabelSet t1, LabelSet t2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void collectLabels(Collection<String> labels) {
		labels.add(this.label);
	}

	@Override
	public String toString() {
		return (new StringBuilder()).append("labelcheck(").append(this.label).append(")").toString();
	}
	

	@Override
	public final int compareWith(@NotNull final Condition<?> n) {
		if (this == n){
			return 0;
		}
		int resultCmpValue;
		if ((resultCmpValue = super.compareWith(n)) != 0){
			return resultCmpValue;
		}
		final LabelCheck rhsCase = (LabelCheck) n;
		if ((resultCmpValue = CompareUtils.compare(this.label, rhsCase.label, 1)) != 0) {
			return resultCmpValue;
		}
		return 0;
	}
}
