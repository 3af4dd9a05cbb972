package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models an access to a field out of an object.
 */
public abstract class FieldAccess implements SerializableMarker {
  /**
   * Target of field access.
   */
  @NotNull
  private final BaseState target;

  /**
   * Owner object of field.
   */
  @NotNull
  private final BaseState owner;

  /**
   * Value of the field.
   */
  @NotNull
  private final BaseState value;

  @NotNull
  private final MapMethod info;

  @NotNull
  private final ElementList frames;

  /**
   * Creates a field access from the method alone, with no stack frame.
   */
  public FieldAccess(@NotNull MapMethod methodForBlock) {
    // The target, owner and value come from the method's map, key and value arguments in the
    // default language.
    Language2 language = ProjectScan.defaultLanguage;
    target = BaseState.of(methodForBlock.getMapArg().forLanguage(language));
    owner = BaseState.of(methodForBlock.getKeyArg().forLanguage(language));
    value = BaseState.of(methodForBlock.getValueArg().forLanguage(language));
    info = methodForBlock;
    frames = ElementList.getDefault();
  }

  /**
   * Default ctor for field access.
   */
  public FieldAccess(@NotNull BaseState fieldParam,
                     @NotNull BaseState fieldBase,
                     @NotNull BaseState value,
                     @NotNull MapMethod methodForReal,
                     @Nullable ListElement stackFrame) {
    target = fieldParam;
    owner = fieldBase;
    this.value = value;
    info = methodForReal;
    // With no frame, the shared default list is used instead of a new one.
    if (stackFrame != null) {
      frames = new ElementList();
      frames.addChecked(stackFrame);
    } else {
      frames = ElementList.getDefault();
    }
  }

  /**
   * Returns if the object is semantically same as the argument.
   */
  public boolean matches(FieldAccess access) {

    // Compares kind and the three states only; the method info and frames are ignored.
    return null != access
        && this.getKind() == access.getKind()
        && this.target.equals(access.target)
        && this.owner.equals(access.owner)
        && this.value.equals(access.value);
  }

  /**
   * Classifies field access in respect to get and set parameter.
   */
  @NotNull
  public abstract AccessMode getKind();

  @NotNull
  public BaseState getTarget() {
    return target;
  }

  @NotNull
  public BaseState getOwner() {
    return owner;
  }

  @NotNull
  public BaseState getValue() {
    return value;
  }

  @NotNull
  public ElementList getFrames() {
    return frames;
  }

  public float getProbability() {
    return frames.getProduct();
  }

  public int getCount() {
    // One more than the highest frame level.
    return frames.getMaxLevel() + 1;
  }

  @NotNull
  public MapMethod getFieldInfo() {
    return info;
  }
}
