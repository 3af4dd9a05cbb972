package cn.com.solbevel;

/**
 * An access path together with the reference it resolves to.
 */
class Fragment extends Action {
  /**
   * The path is fixed here. The value stays null until the assigner sets it.
   */
  public Fragment(ElementPath path) {
    this.path = path;
  }

  /**
   * Assigner for fragments.
   */
  public static final VarAssigner<Fragment> ASSIGNER = new FragmentAssigner();

  /**
   * The access path of the fragment.
   */
  final ElementPath path;

  /**
   * The result variable used for the fragment.
   */
  NodeRef value;
}
