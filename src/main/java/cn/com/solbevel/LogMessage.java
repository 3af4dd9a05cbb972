/*
 * A log message that is either literal template text or a numeric code resolved through
 * ProjectLogger, plus a list of parameters. getMessage resolves the text and replaces ${n}
 * placeholders with parameters, expanding nested LogMessage parameters by their own getMessage.
 * format and appendTo produce a compact form instead: the code or quoted text followed by a
 * parenthesized parameter list. The level index picks a name from LEVEL_NAMES that LoggerAdapter
 * parses into a java.util.logging level; the static create factories always use TYPE_ALL.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class LogMessage implements HasMessage, Serializable {

    /**
     * Level indices are positions in LEVEL_NAMES, so several share a name, e.g. SECONDARY_SEVERE
     * (7) maps to SEVERE; an index outside 0..10 makes getLevelName throw.
     */
    public static final int TYPE_ALL=0;
    public static final int TYPE_INFO=1;
    public static final int SECONDARY_INFO=2;
    public static final int TYPE_WARNING=3;
    public static final int TYPE_SEVERE=4;
    public static final int TYPE_FINE=5;
    public static final int SECONDARY_WARNING=6;
    public static final int SECONDARY_SEVERE=7;
    public static final int TERTIARY_SEVERE=8;
    public static final int TYPE_FINEST=9;
    public static final int TERTIARY_INFO=10;

       /**
        * Text-only message: numericCode -1 marks that getMessage expands template itself, and
        * params stays the empty list.
        */
       public LogMessage(int levelIndex, String template) {
        this.levelIndex=levelIndex;
        this.numericCode=-1;
        this.text=template;
    } 

        /**
         * A null params array keeps the empty list from the field initializer; otherwise the
         * arguments are copied into a new mutable list.
         */
        public LogMessage(int levelIndex, String template, Object... params) {
        this.levelIndex=levelIndex;
        this.numericCode=-1;
        this.text=template;
        if (params != null)
            this.params=new ArrayList(Arrays.asList(params));
    } 

        /**
         * Coded message: text stays null and the template comes from ProjectLogger.lookupMessage.
         * A code of -1 counts as uncoded, so getMessage would expand the null text to an empty
         * string.
         */
        public LogMessage(int levelIndex, int code, Object... params) {
        this.levelIndex=levelIndex;
        this.numericCode=code;
        this.text=null;
        if (params != null)
            this.params=new ArrayList(Arrays.asList(params));
    } 

    /**
     * Pads with nulls until index i exists, e.g. setParam(3, x) on two parameters adds nulls at 2
     * and 3, then sets 3; a negative i throws from set.
     */
    public void setParam(int i, Object o) {
        while (params.size() < i + 1)
            params.add(null);
        params.set(i, o);
    } 

    /**
     * -1 is the sentinel that the text constructors store.
     */
    public boolean hasNumericCode() {
        if (numericCode != -1)
            return true;
        else
            return false;
    } 

    public int getNumericCode() {
        return numericCode;
    } 

    public int getLevelIndex() {
        return levelIndex;
    } 

    /**
     * The code is looked up as its decimal string, e.g. 42 as "42"; the lookup returns an
     * UNKNOWN_MESSAGE text rather than null, so expand always gets text.
     */
    public String getMessage() {
        if (hasNumericCode())
            return expand(ProjectLogger.lookupMessage(Integer.toString(numericCode)));
        else
            return expand(text);
    } 

    /**
     * Like getMessage, but the search covers only the bundles registered under name; text-only
     * messages ignore name.
     */
    public String getMessage(String name) {
        if (hasNumericCode())
            return expand(ProjectLogger.lookupMessage(Integer.toString(numericCode), name));
        else
            return expand(text);
    } 

    /**
     * Compact form, e.g. code 42 with parameters "a" and null gives 42('a',null).
     */
    public String format() {
        StringBuffer buf=new StringBuffer();
        appendTo(buf);
        return buf.toString();
    } 

    /**
     * Nested LogMessage parameters are written recursively in the same form rather than quoted;
     * other non-null parameters are quoted from toString.
     */
    public void appendTo(StringBuffer buf) {
        if (hasNumericCode())
            buf.append(numericCode);
        else
            appendQuoted(buf, text);

        // With no parameters there are no parentheses, so a text message gives just its quoted
        // text.
        if (!params.isEmpty()) {
            buf.append('(');
            String commaIfNeeded="";

            for (int i=0;i < params.size();i++) {
                Object o=params.get(i);
                buf.append(commaIfNeeded);

                if (o == null)
                    buf.append("null");
                else if (o instanceof LogMessage)
                    ((LogMessage)o).appendTo(buf);
                else
                    appendQuoted(buf, o.toString());

                // The separator starts empty, so only the parameters after the first get a leading
                // comma.
                commaIfNeeded=",";
            } 

            buf.append(')');
        } 
    } 

    // Quotes are doubled; non-printable characters are written as '#hex'
    private static void appendQuoted(StringBuffer buf, String str) {
        buf.append("'");
        for (int i=0;i < str.length();i++) {
            char ch=str.charAt(i);
            switch (ch) {
            case '\'':
                buf.append('\'');
                buf.append('\'');
                break;
            default:
                // Printable ASCII from space to tilde passes through; anything else closes the
                // quote, e.g. a, tab, b gives 'a'#09'b'.
                if (ch >= ' ' && ch <= '~')
                    buf.append(ch);
                else {
                    buf.append('\'');
                    buf.append('#');
                    appendEscaped(buf, ch);
                    buf.append('\'');
                } 
            } 
        } 
        buf.append("'");
    } 

    private static final String HEX_DIGITS="0123456789abcdef";

    /**
     * Writes two hex digits for chars up to 255 and four above, e.g. 0x1234 gives 1234; ch >> 12
     * needs no mask because a char has 16 bits.
     */
    private static void appendEscaped(StringBuffer buf, char ch) {
        if (ch > 255) {
            buf.append(HEX_DIGITS.charAt(ch >> 12));
            buf.append(HEX_DIGITS.charAt((ch >> 8) & 0xF));
        } 
        buf.append(HEX_DIGITS.charAt((ch >> 4) & 0xF));
        buf.append(HEX_DIGITS.charAt(ch & 0xF));
    } 

    /**
     * Iterator over the live parameter list, so remove through it changes this message.
     */
    public Iterator getParameterIterator() {
        return params.iterator();
    } 

    @Override
    public String toString() {
        return getMessage();
    } 

    public String getLevelName() {
        // Throws ArrayIndexOutOfBoundsException for a level index outside 0..10.
        return LEVEL_NAMES[levelIndex];
    } 

    /**
     * Indexed by the level constants above; every entry must be a name Level.parse accepts,
     * because LoggerAdapter parses it.
     */
    private static String[] LEVEL_NAMES={
        "ALL","INFO","INFO","WARNING","SEVERE",
        "FINE","WARNING","SEVERE","SEVERE","FINEST","INFO"};

    // Replaces ${n} placeholders with the n-th parameter
    private String expand(String template) {
        if (template == null)
            return ""; 

        StringBuffer result=new StringBuffer();

        for (int begin=0;;) {
            int dollar=template.indexOf("${", begin);
            if (dollar == -1) {                         
                result.append(template.substring(begin));
                break;
            } 

            int rbrace=template.indexOf('}', dollar);
            // An unclosed ${ is copied literally with the rest of the template, e.g. "a ${0" stays
            // unchanged.
            if (rbrace == -1) {                         
                result.append(template.substring(dollar));
                break;
            } 

            result.append(template.substring(begin, dollar));                      

            // For "x=${1}" with parameters a and b, "x=" is appended, indexName is "1", b is
            // substituted, and scanning resumes after the brace.
            String indexName=template.substring(dollar + 2, rbrace);
            String value;
            try {
                int ix=Integer.parseInt(indexName);
                Object param=params.get(ix);
                if (param == null)
                    value="(?)";
                else if (param instanceof LogMessage)
                    value=((LogMessage)param).getMessage();
                else
                    value=param.toString();
            } catch (NumberFormatException e) {
                // A non-numeric name such as ${user} or an empty ${} is kept verbatim; a negative
                // or too-large index gives (?), like a null parameter.
                value="${" + indexName + "}";
            } catch (IndexOutOfBoundsException e) {
                value="(?)";
            } 

            result.append(value);
            begin=rbrace + 1;
        } 

        return result.toString();
    } 

        /**
         * The spec constructors use only spec.typeId as the code; the level comes from the caller,
         * and spec.getLevel is not consulted.
         */
        public LogMessage(int levelIndex, NoArgMessage spec) {
        // The cast to Object[] selects the coded varargs constructor with a null array, which
        // leaves the parameter list empty.
        this(levelIndex, spec.typeId, (Object[])null);
    } 

        public LogMessage(int levelIndex, OneArgMessage spec, Object obj0) {
        this(levelIndex, spec.typeId, new Object[]{obj0});
    } 

        public LogMessage(int levelIndex, TwoArgMessage spec, Object obj0, Object obj1) {
        this(levelIndex, spec.typeId, new Object[]{obj0, obj1});
    } 

        public LogMessage(int levelIndex, ThreeArgMessage spec, Object obj0, Object obj1, Object obj2) {
        this(levelIndex, spec.typeId, new Object[]{obj0, obj1, obj2});
    } 

        public LogMessage(int levelIndex, FourArgMessage spec, Object obj0, Object obj1, Object obj2, Object obj3) {
        this(levelIndex, spec.typeId, new Object[]{obj0, obj1, obj2, obj3});
    } 

        public LogMessage(int levelIndex, FiveArgMessage spec, Object obj0, Object obj1, Object obj2, Object obj3, Object obj4) {
        this(levelIndex, spec.typeId, new Object[]{obj0, obj1, obj2, obj3, obj4});
    } 

        public LogMessage(int levelIndex, VarArgMessage spec, Object[] args) {
        this(levelIndex, spec.typeId, args);
    } 

    /**
     * Every factory uses TYPE_ALL, whose level name is ALL.
     */
    public static LogMessage create(NoArgMessage spec) {
        return new LogMessage(TYPE_ALL, spec.typeId, (Object[])null);
    } 

    public static LogMessage create(OneArgMessage spec, Object obj0) {
        return new LogMessage(TYPE_ALL, spec.typeId, new Object[]{obj0});
    } 

    public static LogMessage create(TwoArgMessage spec, Object obj0, Object obj1) {
        return new LogMessage(TYPE_ALL, spec.typeId, new Object[]{obj0, obj1});
    } 

    public static LogMessage create(ThreeArgMessage spec, Object obj0, Object obj1, Object obj2) {
        return new LogMessage(TYPE_ALL, spec.typeId, new Object[]{obj0, obj1, obj2});
    } 

    public static LogMessage create(FourArgMessage spec, Object obj0, Object obj1, Object obj2, Object obj3) {
        return new LogMessage(TYPE_ALL, spec.typeId, new Object[]{obj0, obj1, obj2, obj3});
    } 

    public static LogMessage create(FiveArgMessage spec, Object obj0, Object obj1, Object obj2, Object obj3, Object obj4) {
        return new LogMessage(TYPE_ALL, spec.typeId, new Object[]{obj0, obj1, obj2, obj3, obj4});
    } 

    public static LogMessage create(VarArgMessage spec, Object[] args) {
        return new LogMessage(TYPE_ALL, spec.typeId, args);
    } 

    /**
     * A call such as create(5) binds here instead of the varargs overload and also yields an empty
     * parameter list.
     */
    public static LogMessage create(int numericCode) {
        return new LogMessage(TYPE_ALL, numericCode, (Object[])null);
    } 

    public static LogMessage create(int numericCode, Object... args) {
        return new LogMessage(TYPE_ALL, numericCode, args);
    } 

    @Override
    public LogMessage asMessage() {
        return this;
    } 

    /**
     * levelIndex, numericCode and text are fixed at construction; only params changes, through
     * setParam or the iterator.
     */
    private final int levelIndex;
    private final int numericCode;
    private final String text;
    /**
     * Starts empty so that formatting and expansion never see a null list; constructors replace it
     * only when given a non-null array.
     */
    private ArrayList params=new ArrayList();

}
