/*
 * Builds a ValueSummary of the chosen subtype for a resolved access path reference.
 */
package cn.com.solbevel;

public interface SourceBuilder<U extends ValueSummary> {
	U build(AccessPathRef ref);
}
