/*
 * Turns the sign definitions of MethodSetRule's registry into templates and fills their text at
 * path steps. parse builds one template per message. bind must then run before format, because
 * format looks up placeholder variables only in the name table that bind fills. format replaces
 * every placeholder in one regex pass with node source, a bound description or fallback text.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One message of a state, as a path step shows it. A state names a sign of MethodSetRule's
 * registry: its main text is shown when the state is reached, its first pairs when a variable is
 * bound in the state and its second pairs when the binding ends. In the text, %{v} stands for what
 * variable v is bound to, %{v:text} gives the text where v is unbound, and %f stands for the
 * source of the node at the step.
 */
public class MessageTemplate {
    /**
     * Group 1 is the variable name and group 2 the optional default, and %f matches with both
     * groups null; for example "%{x:none}" gives x and none, while "%{x}" leaves group 2 null.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%\\{(\\w+)(?::([^}]*))?\\}|%f");

    final PathPointKind kind;
    final String variable;
    private final String text;
    private final Map<String, MachineVariable> events = new HashMap<>();

    private MessageTemplate(PathPointKind kind, String variable, String text) {
        this.kind = kind;
        this.variable = variable;
        this.text = text;
    }

    /** The messages of the sign; none for a null or unregistered sign. */
    public static MessageSet parse(String sign, MachineState state) {
        List<MessageTemplate> templates = new ArrayList<>();
        SignDefinition definition = sign == null ? null : MethodSetRule.getRegistry().get(sign);
        if (definition != null) {
            if (definition.getSuperName() != null) {
                templates.add(new MessageTemplate(PathPointKind.ENTER, null, definition.getSuperName()));
            }
            for (NamePair pair : definition.getFirstList()) {
                templates.add(new MessageTemplate(PathPointKind.ADD, pair.getFirst(), pair.getSecond()));
            }
            for (NamePair pair : definition.getSecondList()) {
                templates.add(new MessageTemplate(PathPointKind.REMOVE, pair.getFirst(), pair.getSecond()));
            }
        }
        return new MessageSet(templates);
    }

    /** Resolves the variables the text names, once the machine has its variables. */
    public void bind(MachineState state) {
        // Text with no "%{" needs no variables, so its table stays empty; a template with only %f
        // still formats.
        if (text.contains("%{")) {
            for (MachineVariable event : state.getMachine().getVariables()) {
                events.put(event.getSymbolName(), event);
            }
        }
    }

    /** The text with its placeholders filled from the state's bindings at the node. */
    public String format(FlowState state, ProgramNode node) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value;
            if (m.group(1) == null) {
                value = node == null ? ControlFlowStateFinding.inlineLabel : new SourcePrinter(node).toSource();
            } else {
                MachineVariable event = events.get(m.group(1));
                value = event == null ? null : state.describeOrNull(event, node);
                if (value == null) {
                    // An unknown name, or a variable the state cannot describe at the node, takes
                    // the default text, else the inline label; with x unbound, "%{x:none}" becomes
                    // none.
                    value = m.group(2) != null ? m.group(2) : ControlFlowStateFinding.inlineLabel;
                }
            }
            // quoteReplacement keeps a $ or a backslash in the value from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
