/*
 * A CallSiteCollector that adds no targets and leaves the list as it is.
 */
package cn.com.solbevel;

import java.util.List;

public class NoOpResolver implements CallSiteCollector {
   @Override
   public void collectInvocations(List<ResolutionTarget> target, FunctionCall context) {
   }
}
