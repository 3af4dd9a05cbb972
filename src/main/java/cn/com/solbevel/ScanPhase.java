/*
 * Fixed slices of overall scan progress, each a start fraction and a weight, used by ScanProgress.
 * In declaration order the slices are contiguous: each start equals the previous start plus its
 * weight (CONTENT's 0.39 + 0.03 is CONFIG's 0.42), and RESULT ends at 1.0.
 */
package cn.com.solbevel;

public enum ScanPhase {

    FIRST(0.0D, 0.06D),
    FIFTH(0.06D, 0.01D),
    EIGHTH(0.07D, 0.01D),
    NINTH(0.08D, 0.03D),
    TENTH(0.11D, 0.06D),
    THIRTEENTH(0.17D, 0.02D),
    FOURTEENTH(0.19D, 0.03D),
    FIFTEENTH(0.22D, 0.06D),
    SIXTEENTH(0.28D, 0.05D),
    ELEVENTH(0.33D, 0.06D),
    CONTENT(0.39D, 0.03D),
    CONFIG(0.42D, 0.03D),
    SEMANTIC(0.45D, 0.01D),
    STRUCTURAL(0.46D, 0.04D),
    STRUCTURALCOMPLETE(0.5D, 0.04D),
    NULLPTR(0.54D, 0.01D),
    STATEFUL(0.55D, 0.08D),
    ENTRYPOINT(0.63D, 0.02D),
    TAINTPROPAGATION(0.65D, 0.25D),
    TAINTPROPAGATIONCOMPLETE(0.9D, 0.09D),
    RESULT(0.99D, 0.01D);

    private double weight;//权重
    private double start;//起点

    public double getStart() {
        return start;
    }

    public double getWeight() {
        return weight;
    }

    ScanPhase(double start, double weight) {
        this.start = start;
        this.weight = weight;
    }

}
