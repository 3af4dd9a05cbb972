/*
 * A key-value entry whose setValue also stores the pair in its owning SmallMap through put. equals
 * and hashCode follow the Map.Entry rules: key and value are compared with null-aware equals, and
 * the hash is the XOR of their hashes, with null counting as 0.
 */
package cn.com.solbevel;

import java.util.Map;

class WriteThroughEntry implements Map.Entry {
    private final Object key;
    private Object value;
    final SmallMap owner;

    public WriteThroughEntry(SmallMap smallMap, Object key, Object value) {
        this.owner = smallMap;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Updates the local copy first, then returns whatever the owner's put returns for the key.
     */
    @Override
    public Object setValue(Object value) {
        this.value = value;
        return owner.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Map.Entry)) return false;

        Map.Entry other = (Map.Entry) o;

        if (key != null ? !key.equals(other.getKey()) : other.getKey() != null) return false;
        if (value != null ? !value.equals(other.getValue()) : other.getValue() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (key != null ? key.hashCode() : 0) ^ (value != null ? value.hashCode() : 0);
    }
}
