/*
 * Shared constants: marker and title strings plus tag instances that other code compares against,
 * as SpecificCheckMatcher does with COMPARISON and LOOP_BOUND.
 */
package cn.com.solbevel;

/**
 * A collection of common rule names and tags.
 *
 */
public interface RuleTypes {
    final static String NON_EXISTENT_MARKER = "SKY_NON_EXISTANT";

    final static String BUFFER_OVERFLOW_TITLE = "Buffer Overflow";

    final static String NULL_DEREFERENCE_TITLE = "Null Dereference";

    /**
     * Each tag is created once when the interface initializes and is shared by every user.
     */
    final static Tag NOT_NULL_TERMINATED = new Tag(
            "NOT_NULL_TERMINATED");

    final static Tag NOT_NULL_TERM_TRUNCATE = new Tag(
            "NOT_NULL_TERM_TRUNCATE");

    final static Tag NULL_TERMINATED = new Tag(
            "NULL_TERMINATED");

    final static Tag ZERO_TERMINATED = new Tag(
            "ZERO_TERMINATED");

    final static Tag NUMBER = new Tag(
            "number");

    final static Tag XSS = new Tag("xss");

    final static Tag COMPARISON = new Tag("comparison");

    final static Tag LOOP_BOUND = new Tag("loopBound");
}
