package cn.com.solbevel;

import java.util.List;

/**
 * Rule entries and CheckRule2 groups that share one scope.
 */
public interface RuleSet extends ContextAware {
    boolean isGlobal();

    List<RuleEntry> getEntries();

    int getEntryCount();

    List<CheckRule2> getGroups();

    int getGroupCount();
}
