/*
 * Extends EndpointConstraints with a single accessor that yields a TaintFlow.
 */
package cn.com.solbevel;

public interface SummaryProvider extends EndpointConstraints {

    TaintFlow getResult();
}
