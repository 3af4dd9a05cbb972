/*
 * Records one label: its name and the node it was placed on. LabelSet stores one binding per name.
 * Bindings order by name, then by node, and print as their name.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class LabelBinding implements SerializableMarker, Comparable {
	private String name;
	private Language node;

	public LabelBinding(String name, Language n) {
		this.name = name;
		node = n;
	}

	public String getName() {
		return name;
	}

	public Language getNode() {
		return node;
	}

	public Language2 getKind() {
		return node.getLanguage();
	}

	/**
	 * Casting makes a comparison with anything other than a LabelBinding throw ClassCastException.
	 */
	@Override
	public int compareTo(Object other) {
		return compareWith((LabelBinding) other);
	}

	/**
	 * The same instance compares as 0 at once. Otherwise names are compared first, and nodes only
	 * break ties between equal names.
	 */
	public int compareWith(@NotNull LabelBinding toplevelObject) {
		if (this == toplevelObject) {
			return 0;
		}
		int result;
		if ((result = CompareUtils.compare(this.name, toplevelObject.name, 1)) != 0) {
			return result;
		}
		if ((result = CompareUtils.compare(this.node, toplevelObject.node, 1)) != 0) {
			return result;
		}
		return 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
