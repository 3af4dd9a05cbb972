package cn.com.solbevel;

import java.util.List;

/**
 * Rule entries and SourcePointRule groups that share one scope.
 */
public interface RuleSet extends ContextAware {
    boolean isGlobal();

    List<RuleEntry> getEntries();

    int getEntryCount();

    List<SourcePointRule> getGroups();

    int getGroupCount();
}
