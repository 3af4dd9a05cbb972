/*
 * Assigns a resolved NodeRef to a Fragment by overwriting its value field.
 */
package cn.com.solbevel;

class FragmentAssigner implements VarAssigner<Fragment> {

  @Override
  public String name() {
    return "FragmentResolver.Assigner";
  }

  @Override
  public void assign(Fragment target, NodeRef value) {
    target.value = value;
  }
}
