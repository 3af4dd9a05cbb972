/*
 * Field access of kind GET, built the same way as any FieldAccess; when Java assertions are
 * enabled, both constructors throw AssertionError for a method whose isIterable() is false.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetAccess extends FieldAccess {
  /**
   * Computed once when the class loads; true when assertions are disabled, and then the isIterable
   * checks are skipped entirely.
   */
  private static final boolean assertionsOff = !FieldAccess.class.desiredAssertionStatus();

  public GetAccess(@NotNull BaseState fieldParam,
                   @NotNull BaseState fieldBase,
                   @NotNull BaseState value,
                   @NotNull MapMethod methodForReal,
                   @Nullable ListElement stackFrame) {
    super(fieldParam, fieldBase, value, methodForReal, stackFrame);
    if (!assertionsOff) {
      if (!methodForReal.isIterable()) {
        throw new AssertionError();
      }
    }
  }

  public GetAccess(@NotNull MapMethod methodForBlock) {
    super(methodForBlock);
    if (!assertionsOff) {
      if (!methodForBlock.isIterable()) {
        throw new AssertionError();
      }
    }
  }

  @Override
  @NotNull
  public AccessMode getKind() {
    return AccessMode.GET;
  }
}
