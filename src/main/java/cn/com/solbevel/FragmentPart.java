/*
 * One rule input: the element path to extract and the source node its assigner stores.
 */
package cn.com.solbevel;

class FragmentPart extends Action {
	public FragmentPart(ElementPath transform) {
		this.transform = transform;
	}
	public static final VarAssigner<FragmentPart> ASSIGNER = new FragmentPartAssigner();
	final ElementPath transform;
	NodeRef value;
}
