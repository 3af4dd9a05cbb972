/*
 * Keys under which phase durations are recorded. The constants carry no data beyond their name and
 * position.
 */
package cn.com.solbevel;

/**
 * Declaration order sets the order of the duration lines in TimeRecorder.printTimings.
 */
public enum  TimedPhase {
    JSP,
    RULE,
    FIRST,
    FOURTH,
    FIFTH,
    SIXTH,
    SEVENTH,
    EIGHTH,
    NINTH,
    MIDSCRIPT,
    TENTH,
    TWELFTH,
    THIRTEENTH,
    FOURTEENTH,
    FIFTEENTH,
    SIXTEENTH,
    ELEVENTH,
    SEVENTEENTH,
    CONTENT,
    CONFIG,
    EIGHTEENTH,
    NINETEENTH,
    RESULT,
    RESULT_FIRST,
    RESULT_SECOND

}
