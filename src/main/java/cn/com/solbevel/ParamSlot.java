/*
 * Records one resolved name: its index in the mapper's array, its expression and that mapper.
 */
package cn.com.solbevel;

class ParamSlot {

  final public int index;
  public final Expression binding;
  final ParamMapper owner;

  ParamSlot(ParamMapper owner, int index, Expression binding) {
    this.owner = owner;
    this.index = index;
    this.binding = binding;
  }

}
