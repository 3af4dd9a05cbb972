/*
 * Inherits all behaviour from DisposeTrackingRules and changes only the id it reports.
 */
package cn.com.solbevel;

/**
 * The allocate/dispose states of DisposeTrackingRules, registered under its own id.
 */
public class ObjectDisposalRules extends DisposeTrackingRules {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "ObjectDisposalRules";
    }
}
