/*
 * Turns rule value specs parsed by XmlUtils.parseSpec into StringMatcher or Pattern objects. A
 * spec carries either a regex (ScanOptions) or a plain text value (Setting), and the compileSpec
 * variants pick a branch by checking whether getPattern() is null. Every regex path ends in
 * compilePatternOptions, which builds the java.util.regex flags.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class RulePatterns {
    private static final Logger LOG = Logger.getLogger(RulePatterns.class);

    /**
     * Because this goes through compileSpec, alwaysMatch affects only the parsing here and not the
     * text matcher's enabled flag.
     */
    public static StringMatcher compileFromString(String text, boolean alwaysMatch) {
        PatternValueConstraint spec = XmlUtils.parseSpec(text, alwaysMatch);
        return compileSpec(spec);
    }

    /**
     * The engine singleton's dependency tracker supplies the language's dependencies, and the
     * condition decides the match against them.
     */
    public static boolean matchesNode(Language language, Condition node) {
        return node.matches(AnalysisEngine.getInstance().getDependencyTracker().getDependencies(language));
    }

    public static StringMatcher compileRegexFromString(String text, boolean alwaysMatch) {
        PatternValueConstraint spec = XmlUtils.parseSpec(text, alwaysMatch);
        return compileSpecWithDollar(spec);
    }

    public static StringMatcher compileSpec(PatternValueConstraint spec) {
        return compileSpecFlag(spec, false);
    }

    public static StringMatcher compileSpecWithDollar(PatternValueConstraint spec) {
        if (spec.getPattern() != null) {
            ScanOptions options = spec.getPattern();
            String str = options.getLabel();
            StringBuffer buffer = new StringBuffer(str);
            int i = 1;
            // Starting at 1 keeps charAt(i - 1) in range, so labels shorter than two characters
            // pass through unchanged. Each escaped dollar becomes an escaped dot, so "a\$b"
            // becomes "a\.b", while an unescaped $ stays an end anchor.
            while (i < buffer.length()) {
                if (buffer.charAt(i - 1) == '\\' && buffer.charAt(i) == '$') {
                    buffer.setCharAt(i, '.');
                }
                i++;
            }
            return StringMatcher.ofPattern(compilePatternOptions(buffer.toString(), options.isStrict(), options.isVerbose()), options.isCached());
        }
        Setting setting = spec.getValue();
        // The text branch replaces every '$' with '.', so "Outer$Inner" becomes "Outer.Inner".
        return StringMatcher.ofText(setting.getName().replace('$', '.'), setting.isEnabled());
    }

    public static StringMatcher compileSpecFlag(PatternValueConstraint spec, boolean alwaysMatch) {
        if (spec.getPattern() != null) {
            return StringMatcher.ofPattern(compilePatternFlag(spec.getPattern(), alwaysMatch), spec.getPattern().isCached());
        }
        Setting setting = spec.getValue();
        // The matcher is enabled if either the caller's alwaysMatch or the setting's own flag is
        // true.
        return StringMatcher.ofText(setting.getName(), alwaysMatch || setting.isEnabled());
    }

    public static Pattern compilePattern(ScanOptions options) {
        return compilePatternFlag(options, false);
    }

    public static Pattern compilePatternFlag(ScanOptions options, boolean alwaysMatch) {
        // alwaysMatch forces the strict flag on, whatever the options say.
        return compilePatternOptions(options.getLabel(), options.isStrict() || alwaysMatch, options.isVerbose());
    }

    public static Pattern compilePatternOptions(String str, boolean strict, boolean verbose) {
        int flags = 0;
        if (strict) {
            // 2 is Pattern.CASE_INSENSITIVE and 8 is Pattern.MULTILINE, so strict plus verbose
            // gives flags 10.
            flags = 0 | 2;
        }
        if (verbose) {
            flags |= 8;
        }
        try {
            return Pattern.compile(str, flags);
        } catch (PatternSyntaxException e) {
            LOG.error("处理正则表达式" + str + "时错误");
            // A bad regex is logged and yields null, which the callers here pass straight on to
            // StringMatcher.ofPattern.
            return null;
        }
    }

    public static boolean isNeverMatch(Rule r) {
        return false;
    }
}
