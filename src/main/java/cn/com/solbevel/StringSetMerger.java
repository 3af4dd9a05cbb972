package cn.com.solbevel;

public class StringSetMerger implements MergeFunction<StringSet> {
    /**
     * Builds a fresh set holding the union of both inputs, leaving a and b unchanged.
     */
    public StringSet merge(StringSet a, StringSet b) {
        StringSet result = new StringSet();
        result.values.addAll(a.values);
        result.values.addAll(b.values);
        return result;
    }
}
