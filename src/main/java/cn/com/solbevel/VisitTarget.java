/*
 * Process-wide holder of the name, include and exclude lists, reached through getInstance and
 * replaceable with setInstance. The getters return the live lists, so callers fill them in place.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class VisitTarget {
   private List<String> names = new ArrayList<String>();
   private static VisitTarget instance = new VisitTarget();
   private List<String> excludes;
   private List<String> includes;
   public List<String> getNames() {
      return names;
   }
   public static VisitTarget getInstance() {
      return instance;
   }
   public static void setInstance(VisitTarget target) {
      instance = target;
   }
   
   public VisitTarget() {
      this.excludes = new ArrayList<String>();
      this.includes = new ArrayList<String>();
   }
   public List<String> getExcludes() {
      return this.excludes;
   }
   public List<String> getIncludes() {
      return this.includes;
   }
}
