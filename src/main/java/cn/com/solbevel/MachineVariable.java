/*
 * An event variable of a state machine, named by a symbol. Equality and hashing use the machine's
 * rule id and the symbol name, so variables from different machines with the same rule and symbol
 * act as one key.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

public class MachineVariable implements Serializable {

	private final Machine machine;
	private final String symbolName;

	public MachineVariable(Machine machine, String symbolName) {
		this.machine = machine;
		this.symbolName = symbolName;
	}

	public Machine getMachine() {
		return machine;
	}

	public String getSymbolName() {
		return symbolName;
	}

	@Override
	public String toString() {
		return symbolName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// MachineVariable.
		if (o == null || getClass() != o.getClass()) return false;
		MachineVariable tEvent = (MachineVariable) o;
		// Compares the machines' rule ids, not the machine objects, so events from distinct
		// machines with the same rule id and symbol are equal; hashCode uses the same two fields.
		if (!CompareUtils.areEqual((Object) machine.getRule().getId(), (Object) tEvent.machine.getRule().getId())) return false;
		return CompareUtils.areEqual((Object) symbolName, (Object) tEvent.symbolName);
	}

	@Override
	public int hashCode() {
		HashBuilder builder = new HashBuilder(7, 31);
		// Like equals, this needs machine.getRule() to be non-null; a null rule makes both methods
		// throw.
		builder.append(machine.getRule().getId());
		builder.append(this.symbolName);
		return builder.getHash();
	}

}
