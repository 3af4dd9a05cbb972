package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for any symbol that will receive an unique IID.
 */
public abstract class IdentifiedSymbol implements SerializableMarker, Comparable {
	/**
	 * Assigned once by register, registerDigest or safeRegisterInMap; getIid throws while it is
	 * still null.
	 */
	private String iid;
	/**
	 * Transient and lazily created, so it is null both before the first addDependency and after
	 * deserialization; every reader checks for null.
	 */
	private transient List<NodeSource> dependencies = null;
	/**
	 * Transient and lazily created like dependencies; HashMap accepts the null keys and values the
	 * annotations allow.
	 */
	private transient HashMap<String, String> properties = null;

	protected IdentifiedSymbol() {
	}

	/**
	 * Returns the declaration this symbol belongs to.
	 */
	public abstract RuleDescriptor getDeclaration();

	/**
	 * Returns the kind of this symbol.
	 */
	@NotNull
	public abstract String getKind();

	/**
	 * Sets the IID to the given value.
	 * 
	 * @param iid IID
	 */
	public final void setIid(@NotNull String iid) {
		this.iid = iid;
	}

	/**
	 * Returns the IID assigned to this symbol.
	 * 
	 */
	@NotNull
	public final String getIid() {
		if (iid == null) {
			throw new IllegalStateException("Requested IID before it was set.");
		}
		return iid;
	}

	/**
	 * Returns 0 if the given symbol is this symbol, and if not, returns <0 if this
	 * symbol should be the "primary" symbol (so that IDs end up in the same
	 * order as this comparison), and >0 otherwise.
	 * <p>
	 * The default implementation just sorts based on class name
	 */
	public int compareIdentity(@NotNull IdentifiedSymbol s) {
		// Identity is the only case that returns 0 by intent. Two distinct symbols of the same
		// class also compare 0, and safeRegisterInMap then gives the IID to the newcomer.
		if (this == s) {
			return 0;
		}
		// Sort based on class name
		return getClass().toString().compareTo(s.getClass().toString());
	}

	/**
	 * Returns the hash object for this symbol.
	 */
	public abstract HashObject getHashObj();

	/**
	 * A null value is stored as a mapping, so getProperty cannot tell it from an absent key.
	 */
	public void putProperty(@Nullable String key, @Nullable String value) {
		if (properties == null) {
			properties = new HashMap<String, String>();
		}
		properties.put(key, value);
	}

	public void removeProperty(@Nullable String key) {
		if (properties == null) {
			return;
		}
		properties.remove(key);
	}

	@Nullable
	public String getProperty(@Nullable String key) {
		if (properties == null) {
			return null;
		}
		return properties.get(key);
	}

	/**
	 * Returns the location of this symbol, if applicable.
	 * 
	 */
	public abstract AbstractSourceLocation getSourceFile();

	protected abstract void collectFiles(Collection<AbstractSourceLocation> files);

	/**
	 * Subclass files come first, then each dependency's node; null nodes are skipped. Whether
	 * duplicates are kept depends on the collection passed in.
	 */
	public final void gatherFiles(Collection<AbstractSourceLocation> files) {
		// Add other files
		collectFiles(files);

		// Add the locations of the dependencies
		if (dependencies != null) {
			for (NodeSource ie : dependencies) {
				AbstractSourceLocation node = ie.getNode();
				if (node != null) {
					files.add(node);
				}
			}
		}
	}

	/**
	 * Adds a dependency to this symbol.
	 * 
	 */
	public void addDependency(NodeSource ie) {
		if (dependencies == null) {
			dependencies = new ArrayList<NodeSource>(1);
		}
		dependencies.add(ie);
	}

	/**
	 * Returns the dependencies for this symbol if any.
	 * 
	 */
	public Collection<NodeSource> getDependencies() {
		if (dependencies != null) {
			// Read-only view of the live list, so later addDependency calls show through it.
			return Collections.unmodifiableCollection(dependencies);
		}
		return Collections.emptySet();
	}

	@NotNull
	public String getSourcePath() {
		AbstractSourceLocation location = getSourceFile();
		if (location == null) {
			return "";
		}
		FilePath path = location.getFile();
		if (path == null) {
			return "";
		} else {
			return path.getPlatformNeutralString();
		}
	}

	/**
	 * Returns the line of the source location, or "-1" if there is none.
	 * 
	 */
	@NotNull
	public String getSourceId() {
		AbstractSourceLocation location = getSourceFile();
		if (location == null) {
			return "-1";
		}
		return String.valueOf(location.getLine());
	}

	/**
	 * Returns the symbol responsible for the id of this wrapper.
	 */
	public abstract Language getSymbol();

	/**
	 * Returns the outer symbol of this symbol; null unless overridden.
	 */
	public Language getOuterSymbol() {
		return null;
	}

	/**
	 * Returns an alternative symbol of this symbol; null unless overridden.
	 */
	public Language getAltSymbol() {
		return null;
	}

	/**
	 * Returns the signature of this symbol, such as parameters of a method.
	 * Returns null unless overridden.
	 * 
	 */
	public String getSignature() {
		return null;
	}

	/**
	 * Returns the cost of this symbol.
	 * 
	 */
	public abstract float getCost();

	/** Default cost measure */
	public float getDefaultCost() {
		return 5.0F;
	}

	/**
	 * Returns a tag to prepend before the name of this symbol; empty unless
	 * overridden.
	 * 
	 */
	public String getTag() {
		return "";
	}

	/**
	 * Returns false unless overridden.
	 * 
	 */
	public boolean isHidden() {
		return false;
	}

	/**
	 * Returns the scale factor for this symbol, 1f unless overridden.
	 * 
	 */
	public float getScale() {
		return 1f;
	}

	/** Drops the registry */
	public static void clearRegistry() {
		// Every registry method below uses this map without a null check.
		registry = new HashMap<String, IdentifiedSymbol>();
	}

	/**
	 * Registry of all IdentifiedSymbols by IID, accessed through
	 * synchronized methods.
	 */
	private static HashMap<String, IdentifiedSymbol> registry = new HashMap<String, IdentifiedSymbol>();
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Shared by every hashName call. Only the synchronized register and registerDigest use it,
	 * which keeps reset and digest from interleaving.
	 */
	private static MessageDigest digest;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Can't really happen; MD5 is always available
			ProjectLogger.info(20387, new Object[0]);
		}
	}

	private static final String[] EMPTY_STRINGS = new String[] {};

	/**
	 * Register this symbol with an unique IID, or throw an exception if the
	 * IID is already taken.
	 * 
	 * @param iw symbol to register
	 * @param iid IID for this symbol
	 * @throws DuplicateIidException if the IID is already taken
	 */
	protected static synchronized void register(IdentifiedSymbol iw, String iid) throws DuplicateIidException {
		// The stored key is the MD5 hex of iid, 32 uppercase characters, not iid itself. lookup
		// and unregister therefore take the hashed form.
		String name = hashName(iid);
		if (registry.containsKey(name)) {
			throw new DuplicateIidException(name);
		}
		registry.put(name, iw);
		// Set only after the put, so a collision leaves the symbol's IID untouched.
		iw.setIid(name);
		ProjectLogger.finest("IID digest mapping '" + iid + "' to '" + iw.getIid() + "'");
	}

	/**
	 * Register this symbol with an IID based on an MD5 digest of the passed in IID value.
	 * If the IID has already been used, the symbol with lower priority gets an
	 * incremented IID.
	 * Always succeeds.
	 * 
	 * @param iw symbol to register
	 * @param iid IID for this symbol
	 */
	protected static synchronized void registerDigest(IdentifiedSymbol iw, String iid) {
		String name = hashName(iid);
		// Never throws on a collision; the symbol may end up with a successor of the hash, such as
		// "...A0" for "...9F".
		safeRegisterInMap(iw, name, registry);
		ProjectLogger.finest("IID digest mapping '" + iid + "' to '" + name + "'");
	}

	/**
	 * Computes the MD5 digest for the given string and returns it as a
	 * hexadecimal string.
	 * 
	 */
	private static String hashName(String name) {
		digest.reset();
		byte[] bytes = TextUtils.toBytes(name);
		bytes = digest.digest(bytes);
		return toHex(bytes);
	}

	/**
	 * Returns a hexadecimal representation of the given bytes.
	 * 
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (byte b : bytes) {
			// The mask drops the sign extension of negative bytes, so (byte) 0xFF becomes "FF" and
			// 0x0A becomes "0A".
			sb.append(hexDigits[(b >> 4) & 0xf]).append(hexDigits[b & 0xf]);
		}

		return sb.toString();
	}

	/**
	 * Resolves IID clashes only within the given set, through a local map. The static registry is
	 * neither read nor changed. Each symbol must already have an IID, or getIid throws.
	 */
	public static void registerAll(Set<IdentifiedSymbol> symbols) {
		HashMap<String, IdentifiedSymbol> map = new HashMap<String, IdentifiedSymbol>();

		for (IdentifiedSymbol iw : symbols) {
			safeRegisterInMap(iw, iw.getIid(), map);
		}
	}

	// Symbol references recorded for this symbol
	private List<SymbolReference> symbolRefs;

	public void addSymbolRef(SymbolReference ref) {
		if (symbolRefs == null) {
			symbolRefs = new ArrayList<SymbolReference>();
		}
		symbolRefs.add(ref);
	}

	public boolean hasSymbolRefs() {
		if (symbolRefs == null || symbolRefs.isEmpty()) {
			return false;
		}
		return true;
	}

	public List<SymbolReference> getSymbolRefs() {
		// May be null when no reference was added; hasSymbolRefs treats null and empty alike.
		return symbolRefs;
	}

	public static synchronized IdentifiedSymbol lookup(String iid) {
		// Expects the hashed IID as stored by register or registerDigest.
		return registry.get(iid);
	}

	/**
	 * Remove the IdentifiedSymbol from the registry.
	 * 
	 * @param iw symbol to remove
	 */
	protected static synchronized void unregister(IdentifiedSymbol iw) {
		IdentifiedSymbol wRef;
		wRef = registry.remove(iw.getIid());
		// Checks that the slot under this IID held this very object and not one that took the IID
		// over.
		assert wRef == iw;
	}

	/**
	 * Adds one to a hex string with carry, keeping its length. "1F" gives "20", "A9" gives "AA",
	 * and "FF" wraps to "00". Lowercase input is accepted but rewritten in uppercase, and a
	 * non-hex character throws NumberFormatException.
	 */
	public static String incrementDigest(String name) {
		if (name.isEmpty()) {
			return "";
		}
		String last = name.substring(name.length() - 1);
		int val = Integer.decode("0x" + last) + 1;
		val = val % 16;
		char newDigit = hexDigits[val];
		String prefix;
		// A new digit of '0' means this position wrapped from F, so the carry moves one position
		// left.
		if (newDigit == '0') {
			prefix = incrementDigest(name.substring(0, name.length() - 1));
		} else {
			prefix = name.substring(0, name.length() - 1);
		}
		return prefix + newDigit;
	}

	protected static void safeRegisterInMap(IdentifiedSymbol iw, String iid, Map<String, IdentifiedSymbol> map) {
		// Check if the IID name is already used
		IdentifiedSymbol existing = map.get(iid);
		// The loser is re-registered under the incremented name, which may collide again;
		// recursion walks upward until a free slot is found.
		if (existing != null) { // iid name already used
			String newName = incrementDigest(iid);
			// Compare information in the two overlapping IIDs to determine which one
			// should be assigned the given IID and which should be incremented
			int r = iw.compareIdentity(existing);
			if (r > 0) { // existing has priority to receive the IID
				safeRegisterInMap(iw, newName, map);
				return;
			} else {
				// The existing symbol moves first, so the put below overwrites its old entry with
				// the newcomer.
				safeRegisterInMap(existing, newName, map);
			}
		}
		iw.setIid(iid);
		map.put(iid, iw);
	}

	/**
	 * Returns a canonical string representation of the given node.
	 * <p>
	 * A null argument results in a null return value.
	 * 
	 */
	@Nullable
	public static String printNode(ProgramNode node) {
		if (node == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		node.accept(new IidStringVisitor(sb), null);
		return sb.toString();
	}

	/**
	 * Returns a canonical string representation of the given function descriptor.
	 * <p>
	 * A null argument results in a null return value.
	 * 
	 */
	@Nullable
	public static String printExpression(FunctionDescriptor fd) {
		if (fd == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		new IidStringVisitor(sb).emitMethodDecl(fd);
		return sb.toString();
	}

	/**
	 * Returns the tag names of the modifiers set in the given modifier set,
	 * or an empty array if none is set.
	 **/
	public static String[] getModifierNames(ModifierSet mods) {
		// The fixed order of the checks fixes the tag order, so the same set always yields the
		// same array.
		ArrayList<String> nameList = new ArrayList<String>();

		{
			if (mods.hasAll(Modifier.PRIVATE)) {
				nameList.add(":private:");
			}

			if (mods.hasAll(Modifier.PROTECTED)) {
				nameList.add(":protected:");
			}

			if (mods.hasAll(Modifier.PUBLIC)) {
				nameList.add(":public:");
			}
		}
		{
			if (mods.hasAll(Modifier.ABSTRACT)) {
				nameList.add(":abstract:");
			}
			if (mods.hasAll(Modifier.FINAL)) {
				nameList.add(":final:");
			}
			if (mods.hasAll(Modifier.STATIC)) {
				nameList.add(":static:");
			}
			if (mods.hasAll(Modifier.STRICTFP)) {
				nameList.add(":strictfp:");
			}
		}
		{
			if (mods.hasAll(Modifier.TRANSIENT)) {
				nameList.add(":transient:");
			}
		}
		{
			if (mods.hasAll(Modifier.VIRTUAL)) {
				nameList.add(":virtual:");
			}
			if (mods.hasAll(Modifier.VOLATILE)) {
				nameList.add(":volatile:");
			}
			if (mods.hasAll(Modifier.NATIVE)) {
				nameList.add(":native:");
			}
			if (mods.hasAll(Modifier.ANNOTATION)) {
				nameList.add(":annotation:");
			}
		}
		if (!nameList.isEmpty()) {
			String[] nameArray = new String[nameList.size()];
			nameList.toArray(nameArray);
			return nameArray;
		}
		// A shared zero-length array, so returning it allocates nothing.
		return EMPTY_STRINGS;
	}

	public static String getTypeName(DataType type) {
		switch (type) {
			case INT:
				return ":int:";
			case SHORT:
				return ":short:";
			case LONG:
				return ":long:";
			case BYTE:
				return ":byte:";
			case CHAR:
				return ":char:";
			case BOOLEAN:
				return ":boolean:";
			case DOUBLE:
				return ":double:";
			case FLOAT:
				return ":float:";
			case FLOAT128:
				return ":float128:";
			case VOID:
				return ":void:";
			case NULL:
				return ":null:";
			case VARCHAR:
				return ":sql:varchar:";
			case VARCHAR2:
				return ":sql:varchar2:";
			case NUMBER:
				return ":sql:number:";
			case NATURAL:
				return ":sql:natural:";
			case REAL:
				return ":sql:real:";
			case DATE:
				return ":sql:date:";
			case BINARY_INTEGER:
				return ":sql:binary_integer:";
			case LONGLONG:
				// Multi-word types yield space-separated tags in source order.
				return ":long: :long:";
			case UCHAR:
				return ":unsigned: :char:";
			case USHORT:
				return ":unsigned: :short:";
			case UINT:
				return ":unsigned: :int:";
			case ULONG:
				return ":unsigned: :long:";
			case ULONGLONG:
				return ":unsigned: :long: :long:";
			case LONGDOUBLE:
				return ":long: :double:";
			case RAW:
				return ":sql:raw:";
			case LONG_RAW:
				return ":sql:long raw:";
			case DECIMAL:
				return ":sql:decimal:";
			case BLOB:
				return ":sql:blob:";
			case CLOB:
				return ":sql:clob:";
			case NCLOB:
				return ":sql:nclob:";
			case BFILE:
				return ":sql:bfile:";
			case LONG_CHAR:
				return ":sql:long:";
			case NCHAR:
				return ":sql:nchar:";
			case NVARCHAR2:
				return ":sql:nvarchar2:";
			case TIMESTAMP:
				return ":sql:timestamp:";
			case INTERVAL_YEAR:
				return ":sql:interval year:";
			case INTERVAL_DAY:
				return ":sql:interval day:";
			case ROWID:
				return ":sql:rowid:";
			case UROWID:
				return ":sql:urowid:";
			case CURSOR:
				return ":sql:cursor:";
			default:
				// An unlisted constant yields null when assertions are off.
				assert false;
				return null;
		}
	}

	/**
	 * Returns a hash object with the node and symbol of the given hash object
	 * but with the given category.
	 * 
	 */
	public static HashObject withCategory(HashObject hashObj, String cat) {
		return new HashObject(hashObj.node, hashObj.symbol, cat);
	}

	/**
	 * Returns false unless overridden.
	 * 
	 */
	public boolean isAnonymous() {
		return false;
	}

	/**
	 * Defined with {@link IdentifiedSymbol#compareIdentity}.
	 */
	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for anything that is not an IdentifiedSymbol.
		return compareIdentity((IdentifiedSymbol) o);
	}

}
