/*
 * Field access of kind PUT. Besides the frame it passes on as the base frames, it keeps a separate
 * frame list for where the value was set. When assertions are enabled, both constructors require
 * isSingleValued() on the method.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PutAccess extends FieldAccess {
  private final ElementList setFrames;

  private static final boolean assertionsOff = !FieldAccess.class.desiredAssertionStatus();

  /**
   * Default ctor for field access.
   */
  public PutAccess(
      @NotNull BaseState fieldParam,
      @NotNull BaseState fieldBase,
      @NotNull BaseState value,
      @NotNull MapMethod put,
      @Nullable ListElement getFrame,
      @Nullable ListElement setFrame) {
    super(fieldParam, fieldBase, value, put, getFrame);
    if (!assertionsOff) {
      if (!put.isSingleValued()) {
        throw new AssertionError();
      }
    }

    // A null set frame gives ElementList.getDefault(), the same fallback the base class uses for
    // its own frames.
    if (setFrame != null) {
      setFrames = new ElementList();
      setFrames.addChecked(setFrame);
    } else {
      setFrames = ElementList.getDefault();
    }
  }

  /**
   * Creates a put access from the method alone, with no stack frames.
   */
  public PutAccess(@NotNull MapMethod put) {
    super(put);
    if (!assertionsOff) {
      if (!put.isSingleValued()) {
        throw new AssertionError();
      }
    }

    // Without frames, setFrames is also the default list.
    setFrames = ElementList.getDefault();
  }

  /**
   * Returns the frames through which the value was set.
   */
  @NotNull
  public ElementList getSetFrames() {
    return setFrames;
  }

  @Override
  @NotNull
  public AccessMode getKind() {
    return AccessMode.PUT;
  }
}
