/*
 * Singleton placeholder field owned by `UnknownClassInfo.INSTANCE`, typed `anyType` with no
 * modifiers.
 */
package cn.com.solbevel;

public class UnknownFieldInfo extends MemberSymbol {
	public static final UnknownFieldInfo INSTANCE = new UnknownFieldInfo();
	
	private UnknownFieldInfo() {
		super(UnknownClassInfo.INSTANCE, 
				"~unknown~", 
				TypeModel.anyType, 
				ModifierSet.EMPTY, 
				null);
	}
}
