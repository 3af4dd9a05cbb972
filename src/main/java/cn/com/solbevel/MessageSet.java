/*
 * Holds the parsed templates in order, and select scans them and returns the first whose kind
 * matches and whose variable matches the event's symbol name.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;

/**
 * The messages of one state, as MessageTemplate.parse reads them from the state's sign.
 */
public class MessageSet implements Iterable<MessageTemplate> {
    private final List<MessageTemplate> templates;

    MessageSet(List<MessageTemplate> templates) {
        this.templates = templates;
    }

    /** The message for the kind of point and the variable (null for ENTER), or null. */
    public MessageTemplate select(PathPointKind kind, MachineVariable event) {
        for (MessageTemplate template : templates) {
            // A template with no variable matches only a null event, and a template with a
            // variable never matches a null event.
            if (template.kind == kind && (template.variable == null ? event == null
                    : event != null && template.variable.equals(event.getSymbolName()))) {
                return template;
            }
        }
        return null;
    }

    @Override
    public Iterator<MessageTemplate> iterator() {
        return templates.iterator();
    }
}
