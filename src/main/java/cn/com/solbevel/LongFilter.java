package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public abstract class LongFilter extends PathCheck {
  protected LongFilter(final String path, final long value) {
    super(path);
    this.value = value;
  }

  @Override protected Condition<TagSet> evaluateNode(final Expression dataObject) {
    final ConstValue constant = dataObject.getTypeSet();

    // A missing or non-integer constant never matches, whatever matches() would say.
    if (!(constant instanceof IntegerConstant)) {
      return ConstantNodes.NEVER; //data object does not have an integer constant value
    }

    final long testValue = ((IntegerConstant)constant).longValue();

    return matches(testValue) ? ConstantNodes.ALWAYS : ConstantNodes.NEVER;
  }

  /**
   * The parameter is the node's constant; the field value is the filter's own operand.
   */
  protected abstract boolean matches(final long value);

  protected long value;

  //region equality
  @Override public boolean equals(final Object object) {
    // The cast runs only after super.equals succeeds, so that check has to reject other types.
    return super.equals(object) && (value == ((LongFilter)object).value);
  }

  @Override public int hashCode() {
    HashBuilder builder = new HashBuilder(super.hashCode(), 39);
    return builder.appendLong(value).getHash();
  }
  //endregion

  //region comparison
  /**
   * Compare to another check, first by the base comparison and then by value.
   * @param c Another Check to compare to.
   * @return Negative, zero, or positive depending on the comparison result.
   */
  @Override public int compareWith(final @NotNull Check c) {
    int result;
    if ((result = super.compareWith(c)) != 0)
      return result;
    LongFilter lfc = (LongFilter)c;
    final long delta = value - lfc.value;
    return (delta == 0 ? 0 : delta < 0 ? -1 : 1);
  }
  //endregion
}
