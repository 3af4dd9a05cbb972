/*
 * Keeps a class-wide set of registered type ids. Each public constant below is initialized through
 * register, which adds its id to the set and returns it, so isRegistered is true only for the ids
 * of these constants. getMatcher returns null, so this definition carries no scope filter.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * 已登记的类型标识。
 * 
 */
public class TypeIds extends RuleDefinition {

	/**
	 * Must stay declared before the constants: static initializers run in text order, and register
	 * would otherwise find this field still null.
	 */
	private final static Set<String> registeredIds = new HashSet<String>();

	/**
	 * Calling this static method first initializes the class, so every constant below is already
	 * registered when the lookup runs.
	 */
	public static boolean isRegistered(String id) {
		return registeredIds.contains(id);
	}

	private static String register(String id) {
		// Adding the same id twice leaves the set unchanged.
		registeredIds.add(id);
		return id;
	}

	public ContextFilter getMatcher() {
		return null;
	}

	public final static String ID_4E93273A = register("4E93273A-4C48-4854-9D14-138E05265FF8");
	public final static String ID_CA9E8298 = register("CA9E8298-4FEA-415E-AF45-79FA70A164BC");
	public final static String ID_F0C2C1B4 = register("F0C2C1B4-6FAB-4D0E-9775-3DD7E402CAA4");
	public final static String passwordInComment = register("27096D82-C31A-4B5A-929F-4243A6378A77");
	public final static String ID_4ACB3BB5 = register("4ACB3BB5-AE0F-4E0A-9E1D-5A55767E59EB");

	public final static String codeComplex = register("C938E520-4244-408A-86B5-241F1F96C5EA");
	public final static String publicFieldAccess = register("A6E1DBA9-670D-4CB7-B9D7-984870F7082B");
	public final static String knownIdH = register("1D304877-DACE-4A26-94FA-7E90900762A3");
	public final static String knownIdI = register("3B56BE95-0FD3-4C24-9D8F-F3A37849F895");
	public final static String knownIdJ = register("025F40C4-A242-4E28-8183-917299C7686B");

	public final static String knownIdK = register("D449CE4C-6553-4E0D-BF08-4D37B0FB5D25");
	public final static String knownIdL = register("1C1A1D5D-93B8-46B9-B25B-CBE6F896DFDA");
	public final static String knownIdM = register("F5553FB9-E24D-4997-B6DA-7CA0D82D0E3E");
	public final static String knownIdN = register("7912EFF9-1DB4-4620-BD00-4AE5DA3D5D25");
	public final static String ID_F61877E4 = register("F61877E4-5980-47B1-AE5D-EB86ABFA4E68");

	public final static String knownIdP = register("D5A368A0-CFAF-4FBF-9D3D-500AF64D02BD");
	public final static String knownIdQ = register("FAAB4709-D7BC-4970-A63A-2A2272CF71C7");
	public final static String knownIdR = register("06C75056-4A61-4A60-88F0-D26DFB28B68B");
	public final static String knownIdS = register("2EF37271-F0EC-4285-9CAB-AAC8B3C719C3");

	// No built-in rule names the null-dereference checks: a rule file binds to each by this id.
	public final static String storeDerefId = register("storeDerefId");
	public final static String checkDerefId = register("checkDerefId");
	public final static String derefCheckId = register("derefCheckId");

	public TypeIds(Element element) {
		super(element);
	}

}
