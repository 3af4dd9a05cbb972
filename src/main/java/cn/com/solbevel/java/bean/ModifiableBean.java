/*
 * Adds a raw list of modifier ordinals to a bean; the list is null until set.
 */
package cn.com.solbevel.java.bean;

import java.util.List;

/**
 * A bean with modifiers, each an ordinal of Modifier.
 */
public abstract class ModifiableBean extends NodeBean {
	private List<Integer> modifiers;

	public List<Integer> getModifiers() {
		return modifiers;
	}

	public void setModifiers(List<Integer> modifiers) {
		this.modifiers = modifiers;
	}
}
