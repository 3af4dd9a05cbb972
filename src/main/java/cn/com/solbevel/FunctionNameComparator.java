/*
 * Orders machines by comparing their rules through CompareUtils.compare with a third argument of
 * 1.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.util.Comparator;

class FunctionNameComparator implements Comparator<Machine> {
  @Override
  public int compare(Machine s1, Machine s2) {
    return CompareUtils.compare(s1.getRule(), s2.getRule(), 1);
  }
}
