/*
 * Stores a constant as an owner value and a name, and resolve asks a NameTable to find the entry
 * again from that pair. The no-argument constructor and the setters let the pair be filled in
 * later.
 */
package cn.com.solbevel;

/**
 * Refers to a constant by the key and name that NameTable computes. It is looked up again through
 * the same NameTable helpers.
 */
final class StorageRef implements ResolvableRef {

	private Object value;
	private String name;

	public StorageRef() {
	}

	public Object getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	StorageRef(ClassDescriptor constant, NameTable nametable) {
		value = NameTable.storageOwner(constant);
		name = NameTable.storageName(constant);
		// Checked only when assertions are enabled; it confirms that the pair leads back to this
		// same constant.
		assert resolve(nametable) == constant;
	}

	public ClassDescriptor resolve(NameTable nametable) {
		return nametable.findStorageEntry(value, name);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}

}
