/*
 * A semantic rule read from an XML element. It holds a scope, an optional Check, up to five
 * argument positions (control, destination, exec, format, source) and a Mode label that selects a
 * CheckCategory. After parsing, the mode decides which arguments must, must not or may be given,
 * and whether a given one must be indirect. Breaches are only logged, so the rule is still built.
 */
package cn.com.solbevel;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class SemanticRule extends RuleDefinition implements ContextAware{
    private static final Logger logger = Logger.getLogger(SemanticRule.class);

    protected ContextFilter matcher;
    protected Check check;
    protected Argument controlArgument;
    protected Argument destinationArgument;
    protected Argument execArgument;
    protected Argument formatArgument;
    protected Argument sourceArgument;
    private CheckCategory mode;

    public Argument getControlArgument() {
        return this.controlArgument;
    }

    public Argument getDestinationArgument() {
        return this.destinationArgument;
    }

    public Argument getExecArgument() {
        return this.execArgument;
    }

    public Argument getFormatArgument() {
        return this.formatArgument;
    }

    public Argument getSourceArgument() {
        return this.sourceArgument;
    }

    public SemanticRule(Element ele) {
        super(ele);
        XmlUtils.readScope(this, ele);
        Element check = XmlUtils.getChild(ele, "Check");
        if (check != null)
            this.check = Check.parse(check, false);
        // Each argument element is optional. Its text goes through Argument.parse, and a missing
        // element leaves the field null.
        Element controlArgument = XmlUtils.getChild(ele, "ControlArgument");
        if (controlArgument != null)
            this.controlArgument = Argument.parse(XmlUtils.getText(controlArgument));
        Element destinationArgument = XmlUtils.getChild(ele, "DestinationArgument");
        if (destinationArgument != null)
            this.destinationArgument = Argument.parse(XmlUtils.getText(destinationArgument));
        Element execArgument = XmlUtils.getChild(ele, "ExecArgument");
        if (execArgument != null)
            this.execArgument = Argument.parse(XmlUtils.getText(execArgument));
        Element formatArgument = XmlUtils.getChild(ele, "FormatArgument");
        if (formatArgument != null)
            this.formatArgument = Argument.parse(XmlUtils.getText(formatArgument));
        Element sourceArgument = XmlUtils.getChild(ele, "SourceArgument");
        if (sourceArgument != null)
            this.sourceArgument = Argument.parse(XmlUtils.getText(sourceArgument));
        // A missing Mode child falls back to DEFAULT, which then forbids all five arguments.
        Element mode = XmlUtils.getChild(ele, "Mode");
        if (mode != null) {
            this.mode = CheckCategory.fromLabel(XmlUtils.getText(mode));
        } else {
            this.mode = CheckCategory.DEFAULT;
        }
        applyModeRules();
    }

    @Override
    public ContextFilter getScope() {
        return matcher;
    }

    @Override
    public Check getExtra() {
        return check;
    }

    public boolean isMemoryCheck() {
        return this.mode.equals(CheckCategory.MEMORY);
    }

    public boolean isBufferOverflow() {
        return this.mode.equals(CheckCategory.BUFFEROVERFLOW);
    }

    public boolean isFormatStringScan() {
        return this.mode.equals(CheckCategory.FORMATSTRINGSCAN);
    }

    public boolean isFormatStringPrint() {
        return this.mode.equals(CheckCategory.FORMATSTRINGPRINT);
    }

    public boolean isDefaultOrBufferOverflow() {
        return (this.mode.equals(CheckCategory.DEFAULT) || this.mode.equals(CheckCategory.BUFFEROVERFLOW));
    }

    public boolean isProcessControl() {
        return this.mode.equals(CheckCategory.PROCESSCONTROL);
    }

    public boolean isUncheckedReturnValue() {
        return this.mode.equals(CheckCategory.UNCHECKEDRETURNVALUE);
    }

    /**
     * Worked cases: MEMORY, DEFAULT and UNCHECKEDRETURNVALUE allow none of the five arguments.
     * BUFFEROVERFLOW needs an indirect destination, allows an indirect control and any source, and
     * forbids format and exec. PROCESSCONTROL needs exec and forbids the other four. Categories
     * not listed here get no check.
     */
    private void applyModeRules() {
        // The middle clause reduces to DEFAULT alone, because BUFFEROVERFLOW is excluded.
        if (isMemoryCheck() || (isDefaultOrBufferOverflow() && !isBufferOverflow()) || isUncheckedReturnValue()) {
            validateArguments(1, 1, 1, 1, 1);
            return;
        }

        if (isBufferOverflow()) {
            validateArguments(4, 0, 6, 1, 1);
            return;
        }

        // Both format-string modes require a format argument and forbid exec. Scan needs control
        // and source to be indirect if present, and print needs control and destination to be
        // indirect if present.
        if (isFormatStringScan()) {
            validateArguments(4, 4, 0, 2, 1);
            return;
        }

        if (isFormatStringPrint()) {
            validateArguments(4, 0, 4, 2, 1);
            return;
        }

        if (isProcessControl()) {
            validateArguments(1, 1, 1, 1, 2);
            return;
        }
    }

    /**
     * The parameters take one flag set per argument, in the order control, source, destination,
     * format, exec, which differs from the field order.
     */
    private void validateArguments(int controlArgument, int sourceArgument, int destinationArgument, int formatArgument, int execArgument) {
        validateArgument(controlArgument, this.controlArgument, "ControlArgument");
        validateArgument(sourceArgument, this.sourceArgument, "SourceArgument");
        validateArgument(destinationArgument, this.destinationArgument, "DestinationArgument");
        validateArgument(formatArgument, this.formatArgument, "FormatArgument");
        validateArgument(execArgument, this.execArgument, "ExecArgument");
    }

    // 标志位：1 = 不得提供该参数，4 = 若提供则 isIndirect() 须为真，2 = 必须提供该参数
    private void validateArgument(int flags, Argument arg, String argStr) {
        // Every breach logs the same message and construction goes on. A value of 6 combines
        // required and indirect, as for the BUFFEROVERFLOW destination.
        if ((flags & 1) != 0 && arg != null) {
            logger.error("SemanticRule内部错误");
        }
        if ((flags & 4) != 0 && arg != null && !arg.isIndirect()) {
            logger.error("SemanticRule内部错误");
        }
        if ((flags & 2) != 0 && arg == null) {
            logger.error("SemanticRule内部错误");
        }
    }

    @Override
    public void setScope(ContextFilter matcher) {
        this.matcher = matcher;
    }
}
