package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Matches a node when its string constant, or any one string fragment extracted from it, contains
 * a match of the pattern anywhere. find() is used, so an unanchored pattern matches substrings.
 */
public class RegexFilter extends PathCheck {
  public RegexFilter(final String path, final ScanOptions scanOptions) {
    super(path);
    setPattern(scanOptions);
  }

  //region pattern
  public void setPattern(final ScanOptions scanOptions) {
    // Share compiled patterns between filters with the same options
    Pattern pattern = cache.get(scanOptions);
    // Compiled patterns are cached per ScanOptions in a static map shared by every filter, so the
    // lookup relies on ScanOptions equals and hashCode.
    if (pattern == null) {
      pattern = RulePatterns.compilePattern(scanOptions);
      cache.put(scanOptions, pattern);
    }
    this.pattern = pattern;
  }

  private static final Map<ScanOptions, Pattern> cache = new HashMap<>();

  private Pattern pattern;

  public Pattern getPattern() {
    return pattern;
  }
  //endregion pattern

  @Override protected Condition<TagSet> evaluateNode(Expression dataObject) {
    boolean matched = false;

    final ConstValue constValue = dataObject.getTypeSet();

    if (constValue instanceof StringConst) {
      // String constant
      final String value = ((StringConst)constValue).getValue();

      matched = pattern.matcher(value).find();
    }
    else {
      // Check string fragments
      final StringFragments fragments = FragmentExtractor.fragmentsOf(dataObject);
      // One matching fragment is enough; the loop stops at the first.
      for (final String fragment : fragments.getFragments()) {
        if (pattern.matcher(fragment).find()) {
          matched = true;
          break;
        }
      }
    }

    return matched ? ConstantNodes.ALWAYS : ConstantNodes.NEVER;
  }

  //region equality
  @Override public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof RegexFilter)) return false;

    RegexFilter other = (RegexFilter)o;
    // Patterns are compared by their source text because Pattern does not override equals.
    return super.equals(other) &&
      CompareUtils.equal(pattern != null ? pattern.toString() : null, other.pattern != null ? other.pattern.toString() : null);
  }

  @Override public int hashCode() {
    HashBuilder builder = new HashBuilder(super.hashCode(), 39);
    return builder.append
      (pattern != null ? pattern.toString() : null ).getHash();
  }
  //endregion

  //region comparison
  /**
   * Compare to another check, first by the base comparison and then by pattern.
   * @param c Another Check to compare to.
   * @return Negative, zero, or positive depending on the comparison result.
   */
  @Override public int compareWith(final @NotNull Check c) {
    int result;
    if ((result = super.compareWith(c)) != 0)
      return result;
    // The cast relies on the base comparison being nonzero for checks of another class; otherwise
    // it throws ClassCastException.
    RegexFilter rfc = (RegexFilter)c;
    if ((result = CompareUtils.compare(pattern.pattern(), rfc.pattern.pattern(), 1)) != 0)
      return result;
    return 0;
  }
  //endregion
}
