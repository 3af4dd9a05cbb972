/*
 * Records one TaintEvent found under a rule and registers it with IdentifiedSymbol while it is
 * being built. create first tries a readable key. If that key is taken by the same event and rule,
 * it returns null; otherwise it registers again through a digest. Cost comes from the rule weight,
 * and default cost comes from scale.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class SemanticTrace extends IdentifiedSymbol {

	public static SemanticTrace create(RuleDescriptor scope, TaintEvent elt) {
		// The first attempt registers under the readable key, and DuplicateIidException means that key is
		// taken.
		try {
			return new SemanticTrace(scope, elt, false);
		} catch (DuplicateIidException e) {
			// possible duplicate key: check if key exists
			IdentifiedSymbol iw = IdentifiedSymbol.lookup(e.message);
			if (iw instanceof SemanticTrace) {
				SemanticTrace semw = (SemanticTrace) iw;
				// ID collision only in case of real duplicates
				if (elt.equals(semw.getElement()) && scope.equals(semw.getDeclaration())) {
					// A null result tells the caller this event under this rule is already
					// recorded.
					return null;
				}
			}
		}
		try {
			// The collision came from a different finding, so the retry registers through
			// registerDigest; the assert marks a second collision as unexpected.
			return new SemanticTrace(scope, elt, true);
		} catch (DuplicateIidException e) {
			assert (false);
			return null;
		}
	}

	protected RuleDescriptor scope;
	protected TaintEvent element;
	protected float cost;

	private SemanticTrace(RuleDescriptor scope, TaintEvent elt, boolean anon) throws DuplicateIidException {
		super();
		this.scope = scope;
		// Cost is fixed at the rule weight when the trace is built; later changes to the rule's
		// weight are not seen.
		this.cost = scope.getWeight();
		this.element = elt;
		register(anon);
	}

	@Override
	public @NotNull String getKind() {
		return "semantic";
	}

	@Override
	public HashObject getHashObj(){
		return element.toSummary();
	}

	@Override
	public String getTag() {
		if( element instanceof CallEvent ) {
			// For call events the tag is the escaped unique name of the receiver; every other
			// event gets "".
			return ExpressionNames.escape(((CallEvent)element).getReceiver().getUniqueName(), true);
		}
		return "";
	}

	@Override
	public RuleDescriptor getDeclaration() {
		return scope;
	}

	public TaintEvent getElement() {
		return element;
	}

	@Override
	public AbstractSourceLocation getSourceFile() {
		return element.getStartPoint();
	}

	@Override
	public Language getSymbol() {
		return element.getOrigin();
	}

	@Override
	public Language getAltSymbol() {
		if(element instanceof CallEvent) return ((CallEvent)element).getReceiver();
		else return null;
	}

	@Override
	public void collectFiles(Collection<AbstractSourceLocation> dest) {
		element.collectPoints(dest);
	}

	private static final String assignmentLabel = "<assignment>";

	/** scales the default cost;
	    can be in range 0.0 .. 1.0
	*/
	protected float scale = 1.0f;
	public void setScale(float rel) {
		assert( rel >= 0.0f && rel <= 1.0f );
		scale = rel;
	}

	@Override
	public float getDefaultCost() {
		// Maps scale 0..1 onto 1..5: a scale of 0.5 gives 1 + 4 × 0.5 = 3.0.
		return 1.0f + 4.0f*scale;
	}

	@Override
	public float getCost() {
		return cost;
	}

	@Override
	public int compareIdentity(@NotNull IdentifiedSymbol iw) {
		int a = super.compareIdentity(iw);
		if (a != 0) return a;
		SemanticTrace st = (SemanticTrace) iw;
		a = cn.com.solbevel.util.CompareUtils.compare(scope, st.scope, 1);
		if (a != 0)
			return a;
		// Start points are compared with the other trace first, so this level orders them the
		// opposite way to scope.
		a = cn.com.solbevel.util.CompareUtils.compare(st.element.getStartPoint(), this.element.getStartPoint(), 1);
		if (a != 0)
			return a;
		return 0;
	}

	@Override
	public boolean isAnonymous() {
		// This returns true even for traces registered under the readable key.
		return true;
	}

	/**
	 * Key is the rule id, origin id, optional reference key and, for calls, receiver id plus '0'.
	 * With anon false, a taken key throws DuplicateIidException.
	 */
	protected void register(boolean anon) throws DuplicateIidException {
		// The parts are joined with no separator between them.
		StringBuffer sb = new StringBuffer();
		sb.append(scope.getId());
		sb.append(element.getOrigin().getUniqueName());
		if (element.getReference() != null) {
			sb.append(element.getReference().getPath());
		}
		if (element instanceof CallEvent) {
			sb.append(((CallEvent) element).getReceiver().getUniqueName());
			sb.append('0');
		}
		if (anon) {
			IdentifiedSymbol.registerDigest(this, sb.toString());
		} else {
			IdentifiedSymbol.register(this, sb.toString());
		}
	}
}
