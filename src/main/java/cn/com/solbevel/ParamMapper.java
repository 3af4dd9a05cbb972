/*
 * Maps each name to an Expression that WicketPropertyModelRule.resolveSegments derives from the
 * shared binding, keeping one slot per position. A slot is null where resolution fails, so
 * getBindings returns only resolved expressions, in name order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ParamMapper {

  private final String[] names;
  private final Expression binding;
  private ParamSlot[] slots;

  ParamMapper(String[] names, Expression binding) {
    this.names = names;
    this.binding = binding;
    this.slots = new ParamSlot[names.length];

    int count = 0;

    for (int index = 0; index < names.length; index++) {
      Expression resolved = WicketPropertyModelRule.resolveSegments(names, index, this.binding);
      // Slot i lines up with names[i]: for names {a, b} where only b resolves, slots become {null,
      // slot for index 1}.
      this.slots[index] = resolved == null ? null : new ParamSlot(this, index, resolved);
      if (resolved != null) {
        count++;
      }
    }

  }

  public List<Expression> getBindings() {
    List<Expression> list = new ArrayList<Expression>();
    // Bounded by names.length, so an array given to setSlots must be at least that long.
    for (int i = 0; i < this.names.length; i++) {
      if (this.slots[i] != null) {
        list.add(this.slots[i].binding);
      }
    }
    return list;
  }

  /**
   * @return the slots
   */
  public ParamSlot[] getSlots() {
    return slots;
  }

  /**
   * @param slots the slots to set
   */
  public void setSlots(ParamSlot[] slots) {
    this.slots = slots;
  }

  /**
   * @return the binding
   */
  public Expression getBinding() {
    return binding;
  }

  /**
   * @return the names
   */
  public String[] getNames() {
    return names;
  }

}
