/*
 * Holds a pattern and a value, either of which may be null, with equality and hashing based on
 * both.
 */
package cn.com.solbevel;

public class PatternValueConstraint {

    private ScanOptions pattern;

    private Setting value;

    public ScanOptions getPattern() {
        return pattern;
    }

    public void setPattern(ScanOptions pattern) {
        this.pattern = pattern;
    }

    public Setting getValue() {
        return value;
    }

    public void setValue(Setting value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof PatternValueConstraint) {
            PatternValueConstraint other = (PatternValueConstraint) obj;
            // Two nulls count as equal, so constraints that both lack a pattern and share an equal
            // value are equal.
            if (pattern != null ? !pattern.equals(other.pattern)
                : other.pattern != null) return false;
            if (value != null ? !value.equals(other.value) : other.value != null) return false;
            return true;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Null fields are skipped rather than hashed; value is folded before pattern, so a value
        // alone gives 37*17 + value.hashCode(), that is 629 + value.hashCode().
        int result = 17;
        if (value != null) result = 37 * result + value.hashCode();
        if (pattern != null) result = 37 * result + pattern.hashCode();

        return result;
    }
}
