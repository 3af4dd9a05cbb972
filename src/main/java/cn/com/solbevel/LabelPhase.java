/*
 * Phases of a LabelRegistry, entered only in the declared order: INITIAL_PASS, then SCRIPT, then
 * ANALYSIS.
 */
package cn.com.solbevel;

enum LabelPhase{
	INITIAL_PASS, SCRIPT, ANALYSIS;
}
