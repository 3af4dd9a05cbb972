/*
 * Immutable key that groups a symbol for hashing by combining an optional node reference, an
 * optional symbol and an optional category string. At least one of node and symbol must be given.
 * Equality and hash code both use all three fields, and a null field matches only null, so
 * instances built from equal parts act as the same key in hash maps.
 */
package cn.com.solbevel;

/**
 * HashObjects are used to determine the hash class of an IdentifiedSymbol.
 * A hash object consists of a node and/or a symbol, plus an optional category.
 */
public class HashObject {

	final Ref<? extends ProgramNode> node;

	final Language symbol;

	private final String category;

	public HashObject(Ref<? extends ProgramNode> node, Language symbol, Rule symbolFilters) {
		// The category is the descriptor's description only when the filter is a RuleDescriptor;
		// any other value, including null, leaves the category null.
		this(node, symbol, (symbolFilters instanceof RuleDescriptor) ? ((RuleDescriptor) symbolFilters).getDescription() : null);
	}

	public HashObject(Ref<? extends ProgramNode> node, Language symbol, String category) {
		// Category alone may be null, but node and symbol cannot both be missing.
		if (node == null && symbol == null) {
			throw new NullPointerException("Hash object must have at least one of NST or symbol");
		}
		this.node = node;
		this.symbol = symbol;
		this.category = category;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HashObject)) return false;

		HashObject that = (HashObject) o;

		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
		if (node != null ? !node.equals(that.node) : that.node != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = node != null ? node.hashCode() : 0;
		// Each null field contributes 0 before the next multiplication by 29.
		result = 29 * result + (symbol != null ? symbol.hashCode() : 0);
		result = 29 * result + (category != null ? category.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HashObj [node=");
		sb.append(node);
		sb.append(", symbol=");
		sb.append(symbol);
		sb.append(", category=");
		sb.append(category);
		sb.append("]");
		return sb.toString();
	}

}
