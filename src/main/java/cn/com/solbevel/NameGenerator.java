/*
 * Builds names by appending a per-instance counter to a prefix; the counter is shared by all
 * prefixes and raised before use, so "v" gives "v1", then "v2", and the no-argument form uses
 * "~g".
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/** 
* @ClassName: NameGenerator 
* @Description: Identifier名称生成器
*  
*/
public class NameGenerator
{
  private int counter = 0;

  public synchronized String uniqueName(String prefix)
  {
    this.counter += 1;
    return prefix + this.counter;
  }

  public String uniqueName()
  {
    return uniqueName("~g");
  }

  public List<String> uniqueNames(String prefix, int count)
  {
    ArrayList names = new ArrayList();
    for (int i = 0; i < count; i++)
      names.add(uniqueName(prefix));
    return names;
  }
}
