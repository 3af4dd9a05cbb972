package cn.com.solbevel;

/**
 * Three kinds, each carrying a fixed display label that getLabel returns.
 */
public enum SourceSinkType {
    SINK_TYPE("sink"),
    SOURCE_TYPE("source"),
    NONE_TYPE("");

    public String getLabel() {
        return label;
    }

    private String label;

    SourceSinkType(String label) {
        this.label = label;
    }
}
