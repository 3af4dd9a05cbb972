/*
 * Records a φ function at a basic block for either a variable declaration or a value slot. It maps
 * each incoming SSA version to a bit set of predecessor indices. addIncoming gets the version from
 * SsaVariable.getOrCreateBlockUse and sets the given index. hasIncoming finds a predecessor's
 * position in the block's predecessor list and tests that bit. The result version is set
 * separately and is printed by toString.
 */
package cn.com.solbevel;

import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A φ node joins the incoming versions of a variable at a basic block.
 */
public class PhiNode {

  /**
   * The block this phi belongs to and the location it stands for.
   */
  private final BasicBlock method;
  /**
   * One constructor sets block and leaves source null; the other sets source and leaves block
   * null.
   */
  private final VariableDeclaration block;
  private final ValueSlot source;

  /**
   * Incoming versions, each with the predecessor indices it comes from.
   */
  private final Map<SsaVariable, BitSet> incoming;

  private SsaVariable result;

  public PhiNode(BasicBlock method, VariableDeclaration location, int predCount) {
    this.method = method;
    this.block = location;
    this.source = null;
    // LinkedHashMap keeps versions in the order they were first added, which is the order toString
    // prints them; predCount only sizes the map.
    this.incoming = new LinkedHashMap<SsaVariable, BitSet>(predCount);
  }

  public PhiNode(BasicBlock method, ValueSlot sourceRef, int predCount) {
    this.method = method;
    this.block = null;
    this.source = sourceRef;
    this.incoming = new LinkedHashMap<SsaVariable, BitSet>(predCount);
  }

  public BasicBlock getMethod() {
    return method;
  }

  public VariableDeclaration getBlock() {
    return this.block;
  }

  /**
   * Slot-based phis return the slot's node and value; declaration-based phis return null.
   */
  public FieldMeta getType() {
    return source != null ? source.getNode() : null;
  }

  public SsaVariable getValue() {
    return source != null ? source.getValue() : null;
  }

  public ValueKey getLocation() {
    // Returns whichever of the declaration or the slot this phi was built with.
    return this.block != null ? this.block : this.source;
  }

  public Collection<SsaVariable> getIncomingKeys() {
    return incoming.keySet();
  }

  public void addIncoming(int index) {
    SsaVariable value = SsaVariable.getOrCreateBlockUse(
        this, this.method);
    // There is one bit set per version; for example, the same version arriving from predecessors 0
    // and 2 ends up with bits {0, 2}.
    BitSet bits = incoming.get(value);
    if (bits == null) {
      incoming.put(value, bits = new BitSet());
    }
    bits.set(index);
  }

  public boolean hasIncoming(SsaVariable value, BasicBlock incomingPath) {
    BitSet bits = incoming.get(value);
    // incomingPath must be one of this block's predecessors, because its list position is the bit
    // tested.
    int predIndex = this.method.getPreds().indexOf(incomingPath);
    assert (predIndex != -1);
    return bits != null && bits.get(predIndex);
  }

  public BitSet getBits(SsaVariable key) {
    return incoming.get(key);
  }

  public void setResult(SsaVariable result) {
    this.result = result;
  }

  public SsaVariable getResult() {
    return this.result;
  }

  @Override
  public String toString() {
    // Produces text such as r = PHI(v1{0, 2}, v2{1}), where each version is followed by its
    // predecessor bits.
    StringBuilder builder = new StringBuilder(this.result + " = PHI(");
    String glue = "";
    for (Map.Entry<SsaVariable, BitSet> entry : this.incoming.entrySet()) {
      SsaVariable from = entry.getKey();
      BitSet bits = entry.getValue();
      builder.append(glue);
      glue = ", ";
      builder.append(from != null ? from.toString() : "null");
      builder.append(bits.toString());
    }
    builder.append(")");
    return builder.toString();
  }
}
