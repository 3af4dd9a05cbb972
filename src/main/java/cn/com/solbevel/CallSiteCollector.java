/*
 * Fixes that collection hook to objects of type FunctionCall.
 */
package cn.com.solbevel;

public interface CallSiteCollector extends CallCollector<FunctionCall> {
}
