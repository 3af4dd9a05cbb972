/*
 * Runs one analysis pass over the shared VisitTarget. runCallbacks first applies each registered
 * callback with the rule repository and its map key, then has every visitor collected by
 * RuleLoader visit the target, and finally drops those visitors and clears the repository cache.
 * start and stop both reset and then clear the CodeUtils caches.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Analyzer {
	private ProjectScan project;
	public Analyzer(ProjectScan project) {
		this.project = project;
	}
	public void start() {
		CodeUtils.resetCaches();
		CodeUtils.clearCaches();
	}
	
	public void runCallbacks() {
		VisitTarget target = VisitTarget.getInstance();
		RuleRepository ruleSet = RuleLoader.getRuleRepository();
		// The callbacks live in a HashMap, so they run in no fixed order.
		Iterator<Entry<String, Callback>> iterator = this.callbacks.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Callback> entry = iterator.next();
			String key = entry.getKey();
			Callback callback = entry.getValue();

			callback.apply(target, ruleSet, key);
		}
		
		Set<TargetVisitor> collectedItems = RuleLoader.getCollectedItems();
		for (TargetVisitor visitor : collectedItems) {
			visitor.visit(target);
		}

		RuleLoader.setCollectedItems(null);
		ruleSet.clearCache();
	}
	public void stop() {
		CodeUtils.resetCaches();
		CodeUtils.clearCaches();
	}
	private Map<String, Callback> callbacks = new HashMap<String, Callback>();
}
